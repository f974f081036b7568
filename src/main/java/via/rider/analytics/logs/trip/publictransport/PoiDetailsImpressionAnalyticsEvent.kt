/*
 * Records that a point of interest's details were shown, as "poi_details_impression". The base POI
 * parameters are always added. Only for the Routing view type are the public-transport timetable
 * parameters merged in, through the base class's putAll, which drops keys whose value is null.
 */
package via.rider.analytics.logs.trip.publictransport

import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.repository.entities.PoiEntity
import via.statemachine.State

enum class PoiViewType {
    Static,
    Routing,
}

enum class PoiSource(val analyticsName: String) {
    MAP("map"),
    PU_DO_SCREEN("pu_do_screen"),
    CATEGORY("category"),
}

/**
 * The details of a point of interest were shown; for a station with a timetable ([PoiViewType.Routing])
 * the timetable's values are added.
 */
class PoiDetailsImpressionAnalyticsEvent @JvmOverloads constructor(
    response: PublicTransportTimetableResponse? = null,
    poiEntity: PoiEntity?,
    scheduleTime: Long? = null,
    isServerOk: Boolean? = null,
    failureMsg: String? = null,
    isOrigin: Boolean? = null,
    trackingUuid: String? = null,
    poiViewType: PoiViewType?,
    tripStateMachineState: State<*>? = null,
    visiblePoiCount: Int? = null,
    poiSource: PoiSource? = null,
) : PublicTransportBaseAnalyticsEvent() {
    override val name = "poi_details_impression"

    init {
        // This calls the map's own putAll, not the base class's helper that drops null values.
        parameters.putAll(PoiDetailsImpressionParameters(poiEntity, visiblePoiCount, poiViewType, poiSource, tripStateMachineState))
        if (poiViewType == PoiViewType.Routing) {
            // The second argument is false here, whereas the timetable-update, line-details and
            // manual-time events pass true.
            putAll(
                PublicTransportParameters(
                    response, false, poiEntity, scheduleTime, isServerOk, failureMsg, isOrigin, trackingUuid,
                    "/public_transit/timetable/get", this,
                ),
            )
        }
    }
}
