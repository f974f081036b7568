/*
 * Carries the feedback-detail options offered to the rider and a reply text, both null by default;
 * uuid is passed up to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RiderFeedbackDetailsOptions
import via.rider.infra.frontend.response.BaseResponse

data class AddRideFeedbackResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("rider_feedback_details_options") val riderFeedbackDetailsOptions: RiderFeedbackDetailsOptions? = null,
    @JsonProperty("feedback_response_text") val feedbackResponseText: String? = null,
) : BaseResponse(uuid)
