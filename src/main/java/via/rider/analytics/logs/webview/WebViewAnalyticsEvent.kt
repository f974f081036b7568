/*
 * Builds a "webview_error" event under operational consent when a web view fails. It records the
 * web view type, the page URL and the failed URL, the protocol and the error message.
 */
package via.rider.analytics.logs.webview

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class WebViewAnalyticsEvent(
    webViewType: String?,
    url: String?,
    failedUrl: String?,
    protocol: String?,
    errorMessage: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "webview_error"

    init {
        parameters["webview_type"] = stringOrNull(webViewType)
        parameters["url"] = stringOrNull(url)
        parameters["failed_url"] = stringOrNull(failedUrl)
        parameters["protocol"] = stringOrNull(protocol)
        parameters["error_message"] = stringOrNull(errorMessage)
    }
}
