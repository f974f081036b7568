/*
 * Serializable Jackson-mapped response with a required uuid and a url read from
 * sso_saml_login_url, which may be null.
 */
package via.rider.features.authentication.external.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class GetSsoLoginUrlResponse
@JsonCreator
constructor(
  @JsonProperty("uuid") val uuid: String,
  @JsonProperty("sso_saml_login_url") val url: String?,
) : Serializable
