/*
 * Holds the JSON body of a verification-code check, mapping each field to its snake_case key
 * through Jackson annotations.
 */
package via.rider.features.authentication.otp.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

/**
 * Only whoAmI carries a NON_NULL inclusion rule, so when it is null its key is left out of the
 * JSON instead of being written as null.
 */
data class CheckVerificationRequestBody @JsonCreator constructor(
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking") val whoAmI: WhoAmI?,
    @JsonProperty("client_details") val clientDetails: ClientDetails,
    @JsonProperty("phone") val phone: String,
    @JsonProperty("country_code") val countryCode: String,
    @JsonProperty("verification_code") val verificationCode: String,
    @JsonProperty("city_id") val cityId: Long,
    @JsonProperty("signup_type") val signUpType: String,
    @JsonProperty("sub_services") val subServices: List<String>,
)
