/*
 * Holds the sign-up details a web login returns for a new rider account: external login details, a
 * missing-details message, name, phone, email, country code and an id token. Every field but
 * overrideBlockSignup is nullable, and that flag reads as false when absent.
 */
package via.rider.frontend.entity.weblogin

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.rider.ExternalLoginDetails

data class NewRiderAccount(
    @JsonProperty("external_login_details") val externalLoginDetails: ExternalLoginDetails? = null,
    @JsonProperty("missing_details_message") val missingDetailsMessage: String? = null,
    @JsonProperty("override_block_signup") val overrideBlockSignup: Boolean = false,
    @JsonProperty("first_name") val firstName: String? = null,
    @JsonProperty("last_name") val lastName: String? = null,
    @JsonProperty("phone_number") val phoneNumber: String? = null,
    @JsonProperty("email") val email: String? = null,
    @JsonProperty("country_code") val countryCode: String? = null,
    @JsonProperty("id_token") val idToken: String? = null
) : Serializable
