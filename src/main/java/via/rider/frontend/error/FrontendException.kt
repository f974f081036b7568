package via.rider.frontend.error

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.entity.announcement.Announcement

/**
 * The error body the backend sends with a failed call: "error" names the error class, "errorType"
 * the more specific kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FrontendException(
    @JsonProperty("error") val errorType: String? = null,
    @JsonProperty("errorType") val errorTypeAlternative: String? = null,
    @JsonProperty("message") val message: String? = null,
    @JsonProperty("errorMessage") val errorMessage: String? = null,
    @JsonProperty("announcement") val announcement: Announcement? = null,
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("contact_us") val contactUs: ContactUs? = null,
    @JsonProperty("illegal_phone") val isIllegalPhone: Boolean? = null,
)
