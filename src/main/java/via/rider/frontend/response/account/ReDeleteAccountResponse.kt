/*
 * Holds only the uuid, which is also handed to BaseResponse.
 */
package via.rider.frontend.response.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

data class ReDeleteAccountResponse(
    @JsonProperty("uuid") val uuid: String? = null,
) : BaseResponse(uuid)
