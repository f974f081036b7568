/*
 * Records a ticket_load_result event under OPERATIONAL consent with the source, the load result
 * and the ticket count. All three are nullable text passed through stringOrNull.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class TicketLoadResultAnalyticsEvent(
    source: String?,
    result: String?,
    numberOfTickets: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "ticket_load_result"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["result"] = stringOrNull(result)
        parameters["number_of_tickets"] = stringOrNull(numberOfTickets)
    }
}
