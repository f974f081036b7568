/*
 * Jackson builds this body through its annotated constructor, taking the single refresh token
 * string from the "refresh_token" key.
 */
package via.rider.features.authentication.jwt.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RefreshTokenRequestBody @JsonCreator constructor(
    @param:JsonProperty("refresh_token") val refreshToken: String
)
