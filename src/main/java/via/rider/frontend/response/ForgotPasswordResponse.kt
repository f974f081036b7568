/*
 * Holds a uuid, which is forwarded to BaseResponse, and a nullable message text.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class ForgotPasswordResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("message") val message: String? = null,
) : BaseResponse(uuid)
