package via.rider.frontend.entity.im_late

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.RideDetails
import via.rider.infra.frontend.response.BaseResponse

data class GetRideDetailsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("ride_details") val rideDetails: RideDetails? = null,
    // The bookings of the ride, keyed by the ride id as a string.
    @JsonProperty("bookings") val bookings: Map<String, BookingResponse> = emptyMap()
) : BaseResponse(uuid), Serializable
