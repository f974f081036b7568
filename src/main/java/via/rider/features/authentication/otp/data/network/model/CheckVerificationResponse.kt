/*
 * Holds the server's reply to a code check, read from JSON through the annotated constructor.
 * Every field is nullable.
 */
package via.rider.features.authentication.otp.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.frontend.entity.InfraWebVerificationState

/**
 * Because this implements Serializable, each field's type must also be serializable for Java
 * serialization of an instance to succeed.
 */
data class CheckVerificationResponse @JsonCreator constructor(
    @JsonProperty("webview_state") val webViewState: InfraWebVerificationState?,
    @JsonProperty("rider_tokens") val riderTokens: RiderTokens?,
    @JsonProperty("my_identity") val whoAmI: WhoAmI?,
) : Serializable
