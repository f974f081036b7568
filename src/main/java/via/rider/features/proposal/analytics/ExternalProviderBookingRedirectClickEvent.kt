/*
 * Analytics event for a click that sends the rider to an external provider's booking through a
 * deep link. It is recorded under operational consent. All parameters are added once, in init,
 * from the constructor values and the rider id current at that moment.
 */
package via.rider.features.proposal.analytics

import via.analytics.events.EventType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.sdk.consentmanager.ConsentType

class ExternalProviderBookingRedirectClickEvent(
    private val externalProvider: String,
    private val proposalUuid: String?,
    private val deepLinkUrl: String
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name: String
        get() = "external_provider_booking_redirect_click"
    override val type: EventType
        get() = EventType.Other

    init {
        addRequestParameters()
    }

    private fun addRequestParameters() {
        addParameter("external_provider", externalProvider)
        // The proposal_uuid key is left out entirely when the id is null.
        proposalUuid?.let { addParameter("proposal_uuid", it) }
        // A missing rider id is sent as an empty string rather than being left out.
        addParameter(
            "rider_id",
            AuthenticationServiceLocator.getService().riderId.orEmpty()
        )
        addParameter("deeplink", deepLinkUrl)
    }
}
