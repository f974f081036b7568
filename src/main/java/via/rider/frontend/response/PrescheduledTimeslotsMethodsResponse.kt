/*
 * Gives the booking types and timeslot methods supported for prescheduling.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both lists default to null, so callers must handle their absence.
 */
data class PrescheduledTimeslotsMethodsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("booking_types") val bookingTypes: List<BookingTypeEnum>? = null,
    @JsonProperty("supported_timeslots_methods") val supportedTimeslotsMethods: List<String>? = null,
) : BaseResponse(uuid)
