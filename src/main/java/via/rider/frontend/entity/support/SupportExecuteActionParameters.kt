package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** What the execute type needs: the number to call, the address to write to, or the page to open. */
data class SupportExecuteActionParameters(
    @JsonProperty("driver_phone_number") val driverPhoneNumber: String? = null,
    @JsonProperty("support_email") val supportEmail: String? = null,
    @JsonProperty("url") val url: String? = null,
) : Serializable
