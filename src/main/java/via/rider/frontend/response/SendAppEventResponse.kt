/*
 * Maps only the uuid JSON key and passes it to the BaseResponse constructor.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class SendAppEventResponse (
    @JsonProperty("uuid") val uuid: String?
) : BaseResponse(uuid)
