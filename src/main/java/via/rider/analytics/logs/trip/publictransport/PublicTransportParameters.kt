/*
 * Builds the nullable-value parameter map for a public transport timetable event, using the
 * event's own helpers for the response-derived values. Apart from the response and station groups,
 * every key is put even when its value is null.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.repository.entities.PoiEntity

class PublicTransportParameters(
    response: PublicTransportTimetableResponse?,
    shouldTrackStation: Boolean,
    station: PoiEntity?,
    scheduleTime: Long?,
    isServerOk: Boolean?,
    failureMsg: String?,
    isOrigin: Boolean?,
    trackingUuid: String?,
    apiUrl: String?,
    event: PublicTransportBaseAnalyticsEvent
) : HashMap<String, String?>() {
    init {
        response?.let {
            put("optional_departure_times", event.optionalDepartureTimes(response))
            put("count_lines", event.countLines(response))
            put("uuid", response.uuid)
            put("selectable_departure_times", event.selectableDepartureTimes(response))
            put("pt_source", response.sourceApi)
            put("transportation_type", event.transportationType(response))
        }
        if (shouldTrackStation) {
            // Station keys are added only when tracking is asked for; a null station then stores
            // null values.
            put("station_name", station?.description)
        }
        put("schedule_time", scheduleTime?.toString())
        // Both false and null count as a server error and give "Yes".
        put("server_error", if (isServerOk == true) "No" else "Yes")
        put("error_msg", failureMsg)
        put("is_origin", isOrigin?.toString())
        if (shouldTrackStation) {
            put("station_lat", station?.latitude?.toString())
            put("station_lng", station?.longitude?.toString())
        }
        // Because this runs after the response block, it replaces response.uuid with trackingUuid,
        // even when trackingUuid is null.
        put("uuid", trackingUuid)
        put("api_url", apiUrl)
    }
}
