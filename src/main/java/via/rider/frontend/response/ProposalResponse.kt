package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.UnavailableProvider
import via.rider.frontend.entity.ride.recurring.FrequencyHeader
import via.rider.infra.frontend.response.BaseResponse

data class ProposalResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("proposal") val proposal: RideProposal? = null,
    @JsonProperty("proposals") val proposals: List<RideProposal>? = null,
    @JsonProperty("unavailable_providers") val unavailableProviders: List<UnavailableProvider>? = null,
    @JsonProperty("request_id") val requestId: Long? = null,
    @JsonProperty("currency_code") val currencyCode: String? = null,
    @JsonProperty("header_text") var headerText: String? = null,
    @JsonProperty("cost_disclaimer") var costDisclaimer: String? = null,
    @JsonProperty("frequency_header") var frequencyHeader: FrequencyHeader? = null,
    @JsonProperty("pricing_message") val pricingMessage: String? = null,
    @JsonProperty("ride_supplier") val rideSupplier: RideSupplier? = null,
) : BaseResponse(uuid)
