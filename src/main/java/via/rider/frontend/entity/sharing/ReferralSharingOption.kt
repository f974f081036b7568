package via.rider.frontend.entity.sharing

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ReferralSharingOption(
    @JsonProperty("share_message") val shareMessage: String? = null,
    @JsonProperty("email_subject") val emailSubject: String? = null,
    @JsonProperty("email_body") val emailBody: String? = null,
    // How the option shares, e.g. "Native" for the system share sheet.
    @JsonProperty("type") val type: String? = null
) : Serializable
