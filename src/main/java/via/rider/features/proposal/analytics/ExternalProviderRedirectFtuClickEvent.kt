/*
 * Analytics event for a click on the external provider redirect first-time screen, recorded under
 * analytics consent. Its parameters are built once in init from the constructor values and the
 * current rider id.
 */
package via.rider.features.proposal.analytics

import via.analytics.events.EventType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.sdk.consentmanager.ConsentType

class ExternalProviderRedirectFtuClickEvent(
    private val externalProvider: String,
    private val proposalUuid: String?,
    private val deepLinkUrl: String
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "external_provider_redirect_ftu_click"
    override val type: EventType
        get() = EventType.Other

    init {
        addRequestParameters()
    }

    private fun addRequestParameters() {
        addParameter("external_provider", externalProvider)
        // The proposal_uuid key is left out when the id is null.
        proposalUuid?.let { addParameter("proposal_uuid", it) }
        // A null rider id is sent as an empty string.
        addParameter(
            "rider_id",
            AuthenticationServiceLocator.getService().riderId.orEmpty()
        )
        addParameter("deeplink", deepLinkUrl)
    }
}
