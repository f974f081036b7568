/*
 * The "web_verification_finished" event under OPERATIONAL consent; the source, result and web view
 * type are optional strings passed through stringOrNull, the last sent as "webview_type".
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class WebVerificationFinishedAnalyticsEvent(
    source: String?,
    result: String?,
    webViewType: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "web_verification_finished"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["result"] = stringOrNull(result)
        parameters["webview_type"] = stringOrNull(webViewType)
    }
}
