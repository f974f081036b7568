/*
 * Carries an existing rider account, a new rider account and an error, all nullable with null
 * defaults.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.weblogin.ExistingRiderAccount
import via.rider.frontend.entity.weblogin.NewRiderAccount
import via.rider.infra.frontend.response.BaseResponse

/**
 * Error is fully qualified because Kotlin's own Error would otherwise be the type resolved.
 */
data class ExternalLoginValidateResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("existing_rider_account") val existingRiderAccount: ExistingRiderAccount? = null,
    @JsonProperty("new_rider_account") val newRiderAccount: NewRiderAccount? = null,
    @JsonProperty("error") val error: via.rider.frontend.entity.ride.Error? = null,
) : BaseResponse(uuid)
