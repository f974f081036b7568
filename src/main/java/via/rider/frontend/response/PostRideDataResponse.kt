package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.FeedbackStarsDetails
import via.rider.frontend.entity.ride.TippingObject
import via.rider.infra.frontend.response.BaseResponse

data class PostRideDataResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("tipping_params") val tippingParams: TippingObject? = null,
    @JsonProperty("feedback_params") val feedbackParams: FeedbackStarsDetails? = null,
) : BaseResponse(uuid)
