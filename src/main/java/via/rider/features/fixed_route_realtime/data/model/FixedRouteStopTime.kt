/*
 * Decodes one stop time of a fixed-route trip through Jackson's property-based constructor and
 * derives best arrival and departure values, preferring estimated times over planned ones.
 */
package via.rider.features.fixed_route_realtime.data.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class FixedRouteStopTime @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    @JsonProperty("stop_time_id") val stopTimeId: String?,
    @JsonProperty("external_id") val externalId: String?,
    @JsonProperty("stop_sequence") val stopSequence: Int?,
    @JsonProperty("location") val location: FixedRouteStopLocation?,
    @JsonProperty("planned_times") val plannedTimes: FixedRouteTripTimes?,
    @JsonProperty("estimated_times") val estimatedTimes: FixedRouteTripTimes?,
) {
    /**
     * Falls back per field: if estimatedTimes exists but its endTs is null, plannedTimes.endTs is
     * used; both missing gives null.
     */
    val bestArrivalEpochSeconds: Long? get() = estimatedTimes?.endTs ?: plannedTimes?.endTs
    val bestDepartureEpochSeconds: Long? get() = estimatedTimes?.startTs ?: plannedTimes?.startTs
    val effectiveStopId: String? get() = externalId
}
