/*
 * Records a tap on the public transport buy-ticket button, with whether it was enabled, the
 * proposal id sent as "proposal_uuid", the number of legs and the button's text.
 */
package via.rider.analytics.logs.trip.publictransport

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class PublicTransportBuyTicketAnalyticsEvent(
    isEnabled: Boolean,
    proposalId: String?,
    numberOfLegs: Int,
    buttonText: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "public_transport_buy_ticket_click"

    init {
        parameters["is_enabled"] = isEnabled.toString()
        parameters["proposal_uuid"] = stringOrNull(proposalId)
        parameters["number_of_legs"] = numberOfLegs.toString()
        parameters["button_text"] = stringOrNull(buttonText)
    }
}
