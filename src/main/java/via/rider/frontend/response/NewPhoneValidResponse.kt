/*
 * Reports whether a new phone number is accepted, with a message to show.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/**
 * should_verify_phone defaults to false, so a missing flag means no verification step.
 */
data class NewPhoneValidResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("message") val message: String? = null,
    @JsonProperty("should_verify_phone") val isShouldVerifyPhone: Boolean = false,
) : BaseResponse(uuid)
