/*
 * Returns the rider account after changing auto-refill, with a message.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.frontend.response.BaseResponse

/**
 * The account is read from the key rider_account.
 */
data class SetAutoRefillResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("rider_account") val riderAccount: RiderAccount? = null,
    @JsonProperty("message") val message: String? = null,
) : BaseResponse(uuid)
