/*
 * A person's email, phone and phone details. Email defaults to an empty string, and phone details
 * have no default, so they must always be given.
 */
package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ContactDetails(
    @JsonProperty("email") val email: String = "",
    @JsonProperty("phone") val phone: String? = null,
    @JsonProperty("phone_details") val phoneDetails: PhoneDetails,
    @JsonProperty("subscribe_email") val subscribeEmail: Boolean? = null,
    @JsonProperty("override_suspicious_email") val overrideSuspiciousEmail: Boolean? = null
) : Serializable
