/*
 * Holds the server's answer for a web verification: the URL to load, a success redirect URL, a
 * title, the domains allowed to run JavaScript, and the web view type.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/**
 * The uuid is also handed to BaseResponse.
 */
data class WebVerificationResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("url") val url: String? = null,
    @JsonProperty("success_redirect_url") val successRedirectUrl: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("java_script_allowed_domains") val javaScriptAllowedDomains: ArrayList<String>? = null,
    @JsonProperty("web_view_type") val webViewType: String? = null,
) : BaseResponse(uuid)
