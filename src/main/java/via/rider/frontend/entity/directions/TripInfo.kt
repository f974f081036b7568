/*
 * Serializable, Jackson-mapped trip timing: an id, planned and actual timestamps, and the duration
 * to the last stop, all nullable.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TripInfo(
    @JsonProperty("trip_id") val tripId: String?,
    @JsonProperty("planned_arrival_ts") val plannedArrivalTs: Long?,
    @JsonProperty("planned_departure_ts") val plannedDepartureTs: Long?,
    @JsonProperty("actual_departure_ts") val actualDepartureTs: Long?,
    @JsonProperty("duration_to_last_stop") val durationTillLastStopInSeconds: Long?
): Serializable {
    /**
     * Actual departure plus duration to last stop, e.g. 1000 + 300 gives 1300; null when either
     * value is null.
     */
    val destinationArrivalTs : Long?
        get() = actualDepartureTs?.let { actualDepartureTs ->
            durationTillLastStopInSeconds?.let { durationTillLastStopInSeconds ->
                actualDepartureTs + durationTillLastStopInSeconds
            }
        }
}
