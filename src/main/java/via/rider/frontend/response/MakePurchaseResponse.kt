/*
 * Returns the rider account after a purchase, with a message to show.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both fields default to null.
 */
data class MakePurchaseResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("account") val account: RiderAccount? = null,
    @JsonProperty("message") val message: String? = null,
) : BaseResponse(uuid)
