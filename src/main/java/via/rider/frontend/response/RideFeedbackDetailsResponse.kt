/*
 * Returns the feedback text recorded for a ride.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class RideFeedbackDetailsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("feedback_text") val feedbackText: String? = null,
) : BaseResponse(uuid)
