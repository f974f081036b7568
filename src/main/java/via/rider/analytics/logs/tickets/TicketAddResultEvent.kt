/*
 * Records a ticket_add_result event under OPERATIONAL consent.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * Only source and addType are required. The other four default to null and still produce keys,
 * including the ticket count, which arrives as text rather than a number.
 */
class TicketAddResultEvent(
    source: String?,
    addType: String?,
    status: String? = null,
    activated: String? = null,
    ticketId: String? = null,
    numberOfTickets: String? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "ticket_add_result"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["add_type"] = stringOrNull(addType)
        parameters["status"] = stringOrNull(status)
        parameters["activated"] = stringOrNull(activated)
        parameters["ticket_id"] = stringOrNull(ticketId)
        parameters["number_of_tickets"] = stringOrNull(numberOfTickets)
    }
}
