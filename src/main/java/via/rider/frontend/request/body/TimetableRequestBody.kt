/*
 * Body for a timetable lookup that passes no client details and puts tenant, POI, both points,
 * start time and walking time into FieldsReq's map.
 */
package via.rider.frontend.request.body

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.ViaLatLng

class TimetableRequestBody(
    whoAmI: WhoAmI?, tenantId: String?, cityId: Long?, poiId: String?, origin: ViaLatLng?, destination: ViaLatLng?,
    fromTimestamp: Long?, walkingTimeToWlp: Long?,
) : FieldsReq(
    whoAmI, cityId, null, mapOf(
        "tenant_id" to tenantId, "poi_id" to poiId, "origin" to origin, "destination" to destination,
        "from_timestamp" to fromTimestamp, "walking_time_to_wlp" to walkingTimeToWlp,
    ),
)
