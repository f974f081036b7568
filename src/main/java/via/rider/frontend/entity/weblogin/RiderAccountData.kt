/*
 * Wraps a web login result that may carry an existing account, a new account or an error, each
 * null when absent. It also holds at top level the same fields as NewRiderAccount except the id
 * token, so these details are read whether the body nests them or sends them flat. The flat
 * overrideBlockSignup defaults to false.
 */
package via.rider.frontend.entity.weblogin

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.Error
import via.rider.frontend.entity.rider.ExternalLoginDetails

data class RiderAccountData(
    @JsonProperty("existing_rider_account") val existingRiderAccount: ExistingRiderAccount? = null,
    @JsonProperty("new_rider_account") val newRiderAccount: NewRiderAccount? = null,
    @JsonProperty("error") val error: Error? = null,
    @JsonProperty("external_login_details") val externalLoginDetails: ExternalLoginDetails? = null,
    @JsonProperty("missing_details_message") val missingDetailsMessage: String? = null,
    @JsonProperty("override_block_signup") val overrideBlockSignup: Boolean = false,
    @JsonProperty("first_name") val firstName: String? = null,
    @JsonProperty("last_name") val lastName: String? = null,
    @JsonProperty("phone_number") val phoneNumber: String? = null,
    @JsonProperty("email") val email: String? = null,
    @JsonProperty("country_code") val countryCode: String? = null
) : Serializable
