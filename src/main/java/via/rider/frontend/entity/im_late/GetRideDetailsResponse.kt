package via.rider.frontend.entity.im_late

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.RideDetails
import via.rider.infra.frontend.response.BaseResponse

data class GetRideDetailsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("ride_details") val rideDetails: RideDetails? = null
) : BaseResponse(uuid), Serializable
