/*
 * Describes one legal link read from JSON, with its id, label, URL, icon, link type, web view
 * state and full-screen flag.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.WebVerificationState

/**
 * Every property is nullable, so a null isFullScreen has to be handled apart from false;
 * webViewState uses the WebVerificationState type from the payment package.
 */
data class ContactSupportLegalItemLinks(
        @JsonProperty("id")
        val id: String?,
        @JsonProperty("label")
        val label: String?,
        @JsonProperty("url")
        val url: String?,
        @JsonProperty("icon_url")
        val iconUrl: String?,
        @JsonProperty("type")
        val type: LegalLinkType?,
        @JsonProperty("webview_state")
        val webViewState: WebVerificationState?,
        @JsonProperty("is_fullscreen")
        val isFullScreen: Boolean?
)
