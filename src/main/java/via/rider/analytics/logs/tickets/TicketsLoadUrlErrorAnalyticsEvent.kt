/*
 * Defines a tickets_load_url_error event under OPERATIONAL consent that carries no parameters of
 * its own.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class TicketsLoadUrlErrorAnalyticsEvent() : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "tickets_load_url_error"
}
