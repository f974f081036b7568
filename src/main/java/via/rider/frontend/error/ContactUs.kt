/*
 * Holds the address, subject and body of the contact-us email the server can send along with an
 * error.
 */
package via.rider.frontend.error

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ContactUs(
    @JsonProperty("email") val email: String? = null,
    @JsonProperty("subject") val subject: String? = null,
    @JsonProperty("body") val body: String? = null,
) : Serializable
