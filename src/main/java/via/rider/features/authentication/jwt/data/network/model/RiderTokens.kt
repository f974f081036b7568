/*
 * Jackson builds this token pair through its annotated constructor from "id_token" and
 * "refresh_token"; both are non-null strings.
 */
package via.rider.features.authentication.jwt.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RiderTokens @JsonCreator constructor(
    @param:JsonProperty("id_token") val idToken: String,
    @param:JsonProperty("refresh_token") val refreshToken: String,
)
