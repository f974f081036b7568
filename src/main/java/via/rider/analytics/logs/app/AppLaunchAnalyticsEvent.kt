package via.rider.analytics.logs.app

import android.content.Intent
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The app was launched from the launcher; a launch intent with data came from a link.
 */
class AppLaunchAnalyticsEvent(
    isUserAuthenticated: Boolean,
    intent: Intent?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "app_launch"

    init {
        parameters["is_logged_in"] = isUserAuthenticated.toString()
        parameters["has_deeplink"] = (intent?.data != null).toString()
    }
}
