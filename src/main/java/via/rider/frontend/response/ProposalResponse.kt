/*
 * Unlike its siblings, this is a plain class with no defaults. Each constructor argument must be
 * supplied, including the non-null selectedProposalIndex, and uuid is passed to BaseResponse
 * without becoming a property here. The header text, cost disclaimer and frequency header are
 * mutable, private, and reached only through the explicit getters and setters below.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.UnavailableProvider
import via.rider.frontend.entity.ride.recurring.FrequencyHeader
import via.rider.infra.frontend.response.BaseResponse

/**
 * The proposals shown in the proposal list: a single legacy proposal and/or a list of proposal
 * containers, the providers that could not offer a ride, and the list's header, disclaimer and
 * frequency header (set after construction).
 */
class ProposalResponse(
    @JsonProperty("uuid") uuid: String?,
    @JsonProperty("proposal") val proposal: RideProposal?,
    @JsonProperty("proposals") val proposals: List<RideProposalContainer>?,
    @JsonProperty("ride_supplier") val rideSupplier: RideSupplier?,
    @JsonProperty("pricing_message") val pricingMessage: String?,
    @JsonProperty("currency_code") val currencyCode: String?,
    @JsonProperty("selected_proposal_index") val selectedProposalIndex: Int,
    @JsonProperty("time_to_expiry") val timeToExpiry: Double?,
    @JsonProperty("no_proposals_message") val noProposalsMessage: String?,
    @JsonProperty("unavailable_providers") val unavailableProviders: List<UnavailableProvider>?,
    @JsonProperty("request_id") val requestId: Long?,
) : BaseResponse(uuid) {

    /**
     * The JSON key header_text is tied to this private field.
     */
    @JsonProperty("header_text")
    private var headerText: String? = null

    @JsonProperty("cost_disclaimer")
    private var costDisclaimer: String? = null

    /**
     * A FrequencyHeader object; it stays null until it is set.
     */
    @JsonProperty("frequency_header")
    private var frequencyHeader: FrequencyHeader? = null

    /**
     * A private property generates no accessors, so these hand-written getX and setX functions do
     * not clash with it.
     */
    fun getHeaderText(): String? = headerText

    /**
     * Replaces the header text; null clears it.
     */
    fun setHeaderText(headerText: String?) {
        this.headerText = headerText
    }

    fun getCostDisclaimer(): String? = costDisclaimer

    fun setCostDisclaimer(costDisclaimer: String?) {
        this.costDisclaimer = costDisclaimer
    }

    fun getFrequencyHeader(): FrequencyHeader? = frequencyHeader

    fun setFrequencyHeader(frequencyHeader: FrequencyHeader?) {
        this.frequencyHeader = frequencyHeader
    }
}
