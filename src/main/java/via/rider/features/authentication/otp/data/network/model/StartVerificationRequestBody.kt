/*
 * Holds the JSON body for a request that starts phone verification, with Jackson annotations
 * mapping each Kotlin property to a snake_case key.
 */
package via.rider.features.authentication.otp.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.verification.VerificationType

data class StartVerificationRequestBody @JsonCreator constructor(
    @JsonProperty("whos_asking")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    val whoAmI: WhoAmI?,
    @JsonProperty("client_details")
    val clientDetails: ClientDetails,
    @JsonProperty("phone")
    val phone: String,
    @JsonProperty("country_code")
    val countryCode: String,
    @JsonProperty("way_of_communication")
    val wayOfCommunication: VerificationType,
    @JsonProperty("city_id")
    val cityId: Long,
    @JsonProperty("signup_type")
    val signUpType: String,
    @JsonProperty("supported_features")
    val supportedFeatures: List<String>
)
