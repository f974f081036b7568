/*
 * Holds one stop of a ride as JSON fields: its arrival estimate in three forms, the location
 * shown, planned and requested, and the walking distance in meters. Every field is nullable with a
 * null default, so an instance can be built with no arguments at all.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.UserVisibleLocation

data class RideStop(
    @JsonProperty("eta_time") val etaTime: Double? = null,
    @JsonProperty("eta_description") val etaDescription: String? = null,
    @JsonProperty("internal_eta") val internalEta: Long? = null,
    @JsonProperty("location") val location: UserVisibleLocation? = null,
    @JsonProperty("planned_location") val plannedLocation: UserVisibleLocation? = null,
    @JsonProperty("planned_time") val plannedTime: Long? = null,
    @JsonProperty("requested_location") val requestedLocation: UserVisibleLocation? = null,
    @JsonProperty("walking_distance_in_meters") val walkingDistanceInMeters: Double? = null
) : Serializable
