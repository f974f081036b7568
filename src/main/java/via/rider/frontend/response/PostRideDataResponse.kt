/*
 * Supplies the post-ride screen's settings for tipping and feedback.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.FeedbackParams
import via.rider.frontend.entity.ride.TippingParams
import via.rider.infra.frontend.response.BaseResponse

/**
 * Either block may be null, and the matching screen part then has no settings.
 */
data class PostRideDataResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("tipping_params") val tippingParams: TippingParams? = null,
    @JsonProperty("feedback_params") val feedbackParams: FeedbackParams? = null,
) : BaseResponse(uuid)
