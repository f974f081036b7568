/*
 * Holds a booking reply decoded from JSON, with every field nullable so that a value absent from
 * the reply can be represented as null.
 */
package via.rider.frontend.entity.im_late

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * passengersCount is read from the total_passengers_count key.
 */
data class BookingResponse(
    @JsonProperty("booking_id") val id: String?,
    @JsonProperty("total_passengers_count") val passengersCount: Int?,
    @JsonProperty("ride_notes") val rideNotes: List<RideNotes>?,
    @JsonProperty("travel_reasons") val travelReasons: List<String>?,
    @JsonProperty("plus_one_types") val plusOneTypes: List<RideDetailsPlusOneType>?,
)
