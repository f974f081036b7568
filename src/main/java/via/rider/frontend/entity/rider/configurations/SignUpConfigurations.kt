/*
 * Sets up sign-up: its type string, whether login by username is enabled (false by default), and
 * which account fields to hide.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SignUpConfigurations(
    @JsonProperty("sign_up_type") val signUpType: String? = null,
    @JsonProperty("enable_login_by_username") val isEnableLoginByUsername: Boolean = false,
    @JsonProperty("hidden_account_fields") val hiddenAccountFields: List<HiddenAccountFields>? = null
) : Serializable
