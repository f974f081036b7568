/*
 * Jackson-mapped value carrying button text, package name, type and URL; all four fields are
 * nullable.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty

data class CallToAction(
    @JsonProperty("button_text") val buttonText: String?,
    @JsonProperty("package_name") val packageName: String?,
    @JsonProperty("type") val type: String?,
    @JsonProperty("url") val url: String?
)
