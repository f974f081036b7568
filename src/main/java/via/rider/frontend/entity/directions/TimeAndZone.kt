/*
 * Pairs a numeric timestamp with a timezone string and a TimeDisplayType, all read by Jackson from
 * JSON and nullable when the key is absent.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.TimeDisplayType

data class TimeAndZone(
    @param:JsonProperty("timestamp") val timestamp: Long?,
    @param:JsonProperty("timezone") val timezone: String?,
    @param:JsonProperty("time_display_type") val timeDisplayType: TimeDisplayType?
) : Serializable
