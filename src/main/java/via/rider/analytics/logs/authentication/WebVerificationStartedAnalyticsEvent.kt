/*
 * The "web_verification_started" event under OPERATIONAL consent, holding five optional strings
 * passed through stringOrNull.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class WebVerificationStartedAnalyticsEvent(
    pmType: String?,
    source: String?,
    countryPhoneCode: String?,
    webViewType: String?,
    accessFrom: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "web_verification_started"

    init {
        // pmType goes out as "pm_type" and accessFrom as "access_from_screen", the same key the
        // enum-based events use, but here as free text.
        parameters["pm_type"] = stringOrNull(pmType)
        parameters["source"] = stringOrNull(source)
        parameters["country_phone_code"] = stringOrNull(countryPhoneCode)
        parameters["webview_type"] = stringOrNull(webViewType)
        parameters["access_from_screen"] = stringOrNull(accessFrom)
    }
}
