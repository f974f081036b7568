package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.ViaLatLng

/**
 * A fixed-route trip.
 *
 * Note: [dataSource] is [DATA_SOURCE_REALTIME] when real-time data is available.
 */
@StabilityInferred(parameters = 0)
data class FixedRouteTrip @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
    /** Trip identifier. */
    @JsonProperty("trip_id") val tripId: String,

    /** Trip instance identifier. */
    @JsonProperty("trip_instance_id") val tripInstanceId: String?,

    /** Headsign. */
    @JsonProperty("headsign") val headsign: String?,
    
    /** Alternative headsign field. */
    @JsonProperty("head_sign_v2") val headSignV2: String?,

    /** Direction identifier. */
    @JsonProperty("direction_id") val directionId: String?,

    /** Whether the vehicle is wheelchair accessible. */
    @JsonProperty("wheelchair_accessible") val wheelchairAccessible: Boolean?,

    /** Timestamp of the last update. */
    @JsonProperty("last_update_ts") val lastUpdateTs: Long?,

    /** Source of the trip data, e.g. [DATA_SOURCE_REALTIME]. */
    @JsonProperty("data_source") val dataSource: String?,

    /** Nested route metadata. */
    @JsonProperty("route") val route: FixedRouteTripRoute?,

    @JsonProperty("route_id") val routeId: String?,
    @JsonProperty("short_name") val shortName: String?,
    @JsonProperty("long_name") val longName: String?,

    /** Origin stop ID (for matching against stop_times). */
    @JsonProperty("first_stop_id") val firstStopId: String?,

    /** Destination stop ID (for matching against stop_times). */
    @JsonProperty("last_stop_id") val lastStopId: String?,

    /** Planned start and end times. */
    @JsonProperty("planned_times") val plannedTimes: FixedRouteTripTimes?,

    /** Polyline as a list of [ViaLatLng] points. */
    @JsonProperty("polyline") val polyline: List<ViaLatLng>?,

    /** Stop sequence with its times. */
    @JsonProperty("stop_times") val stopTimes: List<FixedRouteStopTime>?,

    /** Vehicle position (may be null). */
    @JsonProperty("vehicle_location") val vehicleLocation: FixedRouteVehicleLocation?
) {
    companion object {
        /** Value of [dataSource] indicating real-time data. */
        const val DATA_SOURCE_REALTIME = "realtime"
    }

    /**
     * Returns the best dropoff ETA for this trip in epoch seconds.
     *
     * Uses the best arrival of the stop time matching [lastStopId] (or of the last
     * stop time when [lastStopId] is null), falling back to [plannedTimes]' end time.
     */
    fun bestDropoffEtaEpochSeconds(): Long? {
        if (lastStopId == null) {
            // When stopTimes is null or empty, lastOrNull() gives null and the planned end time is
            // used.
            return stopTimes?.lastOrNull()?.bestArrivalEpochSeconds ?: plannedTimes?.endTs
        }
        // Matches on effectiveStopId, while pickup matches on externalId. If several entries
        // match, the first one wins, even though this is the dropoff.
        val st = stopTimes?.firstOrNull { it.effectiveStopId == lastStopId }
        // A matched stop with no best arrival still falls back to the planned end time. The result
        // is null only when both are missing.
        return st?.bestArrivalEpochSeconds ?: plannedTimes?.endTs
    }

    /**
     * Returns the best pickup ETA for this trip in epoch seconds.
     *
     * Uses the best departure of the stop time matching [firstStopId] (or of the first
     * stop time when [firstStopId] is null), falling back to [plannedTimes]' start time.
     */
    fun bestPickupEtaEpochSeconds(): Long? {
        if (firstStopId == null) {
            return stopTimes?.firstOrNull()?.bestDepartureEpochSeconds ?: plannedTimes?.startTs
        }
        // Matches on externalId, not effectiveStopId as dropoff does. The first matching entry
        // wins.
        val st = stopTimes?.firstOrNull { it.externalId == firstStopId }
        // A missing match or a null best departure falls back to the planned start time.
        return st?.bestDepartureEpochSeconds ?: plannedTimes?.startTs
    }
}
