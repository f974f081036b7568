/*
 * The "login_result" event; the login type and the result are non-null strings copied as given,
 * under OPERATIONAL consent.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class LoginResultAnalyticsEvent(
    loginType: String,
    result: String,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "login_result"

    init {
        parameters["login_type"] = loginType
        parameters["result"] = result
    }
}
