/*
 * Jackson model for one leg of an upcoming journey, read from snake_case JSON keys.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * Every field is nullable, so a leg that lacks a key still parses. viaRideData supplies the pickup
 * and dropoff used for journey titles.
 */
data class JourneyLeg @JsonCreator constructor(
    @JsonProperty("ride_id") val rideId: String?,
    @JsonProperty("type") val upcomingRideLegType: String?,
    @JsonProperty("line_number") val lineNumber: String?,
    @JsonProperty("color") val color: String?,
    @JsonProperty("duration") val duration: Long?,
    @JsonProperty("pickup_time") val pickupTime: Date?,
    @JsonProperty("dropoff_time") val dropoffTime: Date?,
    @JsonProperty("ride") val viaRideData: UpcomingViaRideData?,
)
