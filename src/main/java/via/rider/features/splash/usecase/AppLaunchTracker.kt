/*
 * Records an app-launch analytics event, with the user's sign-in state and the launching intent,
 * but only for launches from the home-screen launcher; deep links and other intents are ignored.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject

import android.content.Intent
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.logs.app.AppLaunchAnalyticsEvent
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase

class AppLaunchTracker @Inject constructor(
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase
) {

    private fun isLauncherIntent(intent: Intent?): Boolean {
        // A null intent returns false, so trackAppLaunch then does nothing.
        return intent != null && Intent.ACTION_MAIN == intent.action &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER)
    }

    fun trackAppLaunch(intent: Intent?) {
        if (!isLauncherIntent(intent)) return
        riderAnalyticsTracker.track(
            AppLaunchAnalyticsEvent(
                isUserAuthenticatedUseCase.isAuthenticated(),
                intent
            )
        )
    }
}
