/*
 * Holds a prefix and two nullable Long timestamps read from opening_timeslot_ts and
 * closing_timeslot_ts; implementing Serializable lets instances go through Java serialization.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class DisplayTime(
        @JsonProperty("prefix") val prefix:String?,
        @JsonProperty("opening_timeslot_ts") val openingTimeSlotsTs: Long?,
        @JsonProperty("closing_timeslot_ts") val closingTimeSlotsTs: Long?
) : Serializable
