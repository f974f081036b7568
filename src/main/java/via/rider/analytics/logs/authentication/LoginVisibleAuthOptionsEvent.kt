/*
 * The "login_visible_auth_options" event; the auth options arrive as one optional string and pass
 * through stringOrNull.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class LoginVisibleAuthOptionsEvent(
    authOptions: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "login_visible_auth_options"

    init {
        parameters["auth_options"] = stringOrNull(authOptions)
    }
}
