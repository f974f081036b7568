/*
 * Holds one stop of a ride as read from JSON by Jackson through the annotated constructor, with a
 * requested and a planned place and time for the stop.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

data class RideStop
/**
 * Jackson calls this constructor and matches each snake_case key to its JsonProperty name; every
 * parameter is nullable.
 */
@JsonCreator
constructor(
    @JsonProperty("requested_location") val requestedLocation: RideLocation?,
    @JsonProperty("planned_location") val plannedLocation: RideLocation?,
    @JsonProperty("eta") val eta: Date?,
    @JsonProperty("planned_time") val plannedTime: Date?,
    @JsonProperty("requested_time") val requestedTime: Date?,
    @JsonProperty("booking_date_window") val bookingDateWindow: BookingDateWindow?,
    @JsonProperty("series_address") val seriesAddress: String?
)
