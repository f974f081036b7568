/*
 * Defines the public transport timetable and line-details events, all built on
 * PublicTransportBaseAnalyticsEvent. Each one first merges the shared station, schedule and
 * request parameters through PublicTransportParameters and the null-dropping putAll, then adds its
 * own keys. Two open classes serve as bases. The update and departure-selection subclasses inherit
 * their keys and add the previous time or the departure details on top.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.repository.entities.PoiEntity

/**
 * The rider changed the departure time of a station's timetable.
 */
class PublicTransportTimetableUpdateScheduleAnalyticsEvent(
    response: PublicTransportTimetableResponse?,
    station: PoiEntity?,
    isServerOk: Boolean,
    failureMsg: String?,
    isOrigin: Boolean,
    trackingUuid: String?,
    previousScheduleTime: Long?,
    scheduleTime: Long?,
) : PublicTransportBaseAnalyticsEvent() {
    override val name = "public_transport_timetable_update_schedule"

    init {
        putAll(
            PublicTransportParameters(
                response, true, station, scheduleTime, isServerOk, failureMsg, isOrigin, trackingUuid,
                "/public_transit/timetable/get", this,
            ),
        )
        // Written directly rather than through putAll, so a null previous time is sent as the text
        // "null" instead of being dropped.
        parameters["previous_schedule_time"] = previousScheduleTime.toString()
    }
}

/**
 * The details of a line from a station: its stops and the departure it was opened for.
 */
open class PublicTransportLineDetailsImpressionAnalyticsEvent(
    response: GetLineInfoResponse?,
    timetableItem: PublicTransportTimetableItem?,
    station: PoiEntity?,
    scheduleTime: Long?,
    isServerOk: Boolean,
    failureMsg: String?,
    isOrigin: Boolean,
    trackingUuid: String?,
) : PublicTransportBaseAnalyticsEvent() {
    override val name = "public_transport_line_details_impression"

    init {
        putAll(
            PublicTransportParameters(
                null, true, station, scheduleTime, isServerOk, failureMsg, isOrigin, trackingUuid, "/trip/line/get", this,
            ),
        )
        putAll(
            mapOf(
                "count_stops" to response?.stops?.size?.toString(),
                "line_id" to timetableItem?.lineId,
                "agency" to timetableItem?.agency,
                "transportation_type" to timetableItem?.iconType,
                "is_real_time" to timetableItem?.isRealTime?.toString(),
            ),
        )
    }
}

/**
 * The rider changed the departure time in a line's details.
 */
class PublicTransportLineDetailsUpdateScheduleAnalyticsEvent(
    response: GetLineInfoResponse?,
    timetableItem: PublicTransportTimetableItem?,
    station: PoiEntity?,
    isServerOk: Boolean,
    failureMsg: String?,
    isOrigin: Boolean,
    trackingUuid: String?,
    previousScheduleTime: Long?,
    scheduleTime: Long?,
) : PublicTransportLineDetailsImpressionAnalyticsEvent(
    response, timetableItem, station, scheduleTime, isServerOk, failureMsg, isOrigin, trackingUuid,
) {
    /**
     * Only the name changes. The parent's init still runs first, so this event carries all the
     * line-details keys plus previous_schedule_time.
     */
    override val name = "public_transport_line_details_update_schedule"

    init {
        parameters["previous_schedule_time"] = previousScheduleTime.toString()
    }
}

/**
 * The rider chose to enter a departure time by hand on [screen].
 */
open class PublicTransportManualSelectTimeAnalyticsEvent(
    station: PoiEntity?,
    scheduleTime: Long?,
    isOrigin: Boolean,
    trackingUuid: String?,
    apiUrl: String,
    screen: String,
) : PublicTransportBaseAnalyticsEvent() {
    override val name = "public_transport_manual_select_time"

    init {
        // Manual time entry always reports a server success, with no failure message and no
        // timetable response.
        putAll(PublicTransportParameters(null, true, station, scheduleTime, true, null, isOrigin, trackingUuid, apiUrl, this))
        parameters["screen"] = screen
    }
}

/**
 * The rider picked the departure at [position] of the list on [screen].
 */
class PublicTransportSelectDepartureTimeAnalyticsEvent(
    station: PoiEntity?,
    scheduleTime: Long?,
    isOrigin: Boolean,
    trackingUuid: String?,
    apiUrl: String,
    screen: String,
    departureTime: Long,
    departureLabel: String?,
    position: Int,
) : PublicTransportManualSelectTimeAnalyticsEvent(station, scheduleTime, isOrigin, trackingUuid, apiUrl, screen) {
    override val name = "public_transport_select_departure_time"

    init {
        // These three keys are added after the parent's init, on top of its station, schedule and
        // screen keys.
        parameters["departure_time"] = departureTime.toString()
        parameters["departure_label"] = stringOrNull(departureLabel)
        parameters["position"] = position.toString()
    }
}
