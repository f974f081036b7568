/*
 * Carries a sign-in provider name with its id and access tokens, all optional strings.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ExternalLoginDetails(
    @JsonProperty("provider") val provider: String? = null,
    @JsonProperty("id_token") val idToken: String? = null,
    @JsonProperty("access_token") val accessToken: String? = null
) : Serializable
