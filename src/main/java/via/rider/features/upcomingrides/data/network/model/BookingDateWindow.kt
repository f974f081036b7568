/*
 * Jackson-mapped pair of optional start and end dates, read from the start_time and end_time JSON
 * keys.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

data class BookingDateWindow(
    @JsonProperty("start_time") val startTime: Date?,
    @JsonProperty("end_time") val endTime: Date?
)
