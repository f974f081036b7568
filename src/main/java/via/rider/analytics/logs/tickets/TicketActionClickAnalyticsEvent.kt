/*
 * Records a ticket_action_click event under ANALYTICS consent, sending the non-nullable action
 * string unchanged.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class TicketActionClickAnalyticsEvent(
    action: String,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "ticket_action_click"

    init {
        parameters["action"] = action
    }
}
