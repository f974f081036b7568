/*
 * One sampled position with its time, accuracy, altitude, heading, bearing and speed. All fields
 * are doubles that must be present, since none is nullable or has a default.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class LocationObservation(
    @JsonProperty("timestamp") val timestamp: Double,
    @JsonProperty("latlng") val latlng: ViaLatLng,
    @JsonProperty("accuracy") val accuracy: Double,
    @JsonProperty("altitude") val altitude: Double,
    @JsonProperty("altitude_accuracy") val altitudeAccuracy: Double,
    @JsonProperty("heading") val heading: Double,
    @JsonProperty("bearing") val bearing: Double,
    @JsonProperty("speed") val speed: Double
) : Serializable
