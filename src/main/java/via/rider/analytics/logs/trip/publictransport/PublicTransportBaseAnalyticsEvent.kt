package via.rider.analytics.logs.trip.publictransport

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.sdk.consentmanager.ConsentType

/**
 * Public transport events; describe a timetable by its departures, lines and transport types.
 */
abstract class PublicTransportBaseAnalyticsEvent : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {

    /** How many departures the timetable lists. */
    fun optionalDepartureTimes(response: PublicTransportTimetableResponse): String = response.items.orEmpty().size.toString()

    /** How many departures can be picked for a ride. */
    fun selectableDepartureTimes(response: PublicTransportTimetableResponse): String =
        response.items.orEmpty().count { it.callToActionButtonText != null }.toString()

    fun countLines(response: PublicTransportTimetableResponse): String =
        response.items.orEmpty().mapNotNull { it.lineId }.distinct().size.toString()

    /** The transport types of the departures, such as "bus,train". */
    fun transportationType(response: PublicTransportTimetableResponse): String =
        response.items.orEmpty().map { it.iconType }.distinct().joinNonEmpty()

    /** Adds the parameters, dropping the ones without a value. */
    protected fun putAll(values: Map<String, String?>) {
        values.forEach { (key, value) -> if (value != null) parameters[key] = value }
    }
}
