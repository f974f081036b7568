/*
 * Records a ticket_add_screen_action_click event under ANALYTICS consent with the source and the
 * action, both formatted through stringOrNull.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class TicketAddScreenActionClick(
    source: String?,
    action: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "ticket_add_screen_action_click"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["action"] = stringOrNull(action)
    }
}
