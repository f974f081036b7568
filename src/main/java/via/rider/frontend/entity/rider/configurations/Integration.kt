/*
 * Describes an external integration: which account fields it disables or hides, its login,
 * redirect and proxy URLs, its web integration type and its response mode flag. Every field
 * defaults to null.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.rider.DisabledAccountFields

data class Integration(
    @JsonProperty("disabled_account_fields") val disabledAccountFields: List<DisabledAccountFields>? = null,
    @JsonProperty("hidden_account_fields") val hiddenAccountFields: List<HiddenAccountFields>? = null,
    @JsonProperty("login_url") val loginUrl: String? = null,
    @JsonProperty("redirect_url") val redirectUrl: String? = null,
    @JsonProperty("proxy_web_url_redirect") val proxyWebUrlRedirect: String? = null,
    @JsonProperty("web_integration_type") val webIntegrationType: String? = null,
    @JsonProperty("is_response_mode") val isResponseMode: Boolean? = null
) : Serializable
