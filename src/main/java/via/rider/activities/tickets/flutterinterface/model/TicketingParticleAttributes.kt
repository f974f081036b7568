/*
 * Holds analytics events and exposes the first one as JSON.
 */
package via.rider.activities.tickets.flutterinterface.model

import via.rider.activities.tickets.flutterinterface.toJson2

data class TicketingParticleAttributes(
    private val mAnalyticsAttributes: List<TicketingAnalyticsEvent>
) {
    /**
     * Serialized again on each read; an empty list throws IndexOutOfBoundsException.
     */
    val analyticsAttributes: String
        get() = mAnalyticsAttributes[0].toJson2()
}
