/*
 * Builds an operational-consent event under the same "webview_error" name as WebViewAnalyticsEvent
 * but with a different set of keys: it adds source and has no failed_url.
 */
package via.rider.analytics.logs.webview

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class WebViewErrorLog(
    source: String?,
    webViewType: String?,
    url: String?,
    protocol: String?,
    errorMessage: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "webview_error"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["webview_type"] = stringOrNull(webViewType)
        parameters["url"] = stringOrNull(url)
        parameters["protocol"] = stringOrNull(protocol)
        parameters["error_message"] = stringOrNull(errorMessage)
    }
}
