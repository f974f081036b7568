/*
 * Builds an AnalyticsManager around one recording provider, supplied through a provider factory
 * flow and an unconfined scope, and changes the ConsentManager preferences between calls. The
 * first test runs AppLaunchTracker with a launcher intent and a signed-in user, expects one
 * app_launch event with two parameters, and then no further event once all consent is withdrawn.
 * The second test tracks a POI click with operational consent alone and expects nothing, then adds
 * analytics consent and expects one poi_interaction_click.
 */
package via.analytics.tracker

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsManager
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderFactory
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.base.AnalyticsTracker
import via.analytics.tracker.event.AnalyticsIdentityParams
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.poi.analytics.PoiInteractionAction
import via.rider.features.poi.analytics.PoiInteractionClickAnalyticsLog
import via.rider.features.splash.usecase.AppLaunchTracker
import via.rider.start.AppStart
import via.sdk.consentmanager.ConsentManager
import via.sdk.consentmanager.ConsentType

/** An analytics call of the app (the launch tracker, a POI click) reaches the enabled provider while its consent is given, and is dropped once it is withdrawn. */
@RunWith(AppStart.Runner::class)
class AnalyticsConsentTest {
    /**
     * Provider of Mixpanel type that records the name and a copy of the parameters of every
     * tracked event; its identity calls do nothing.
     */
    private class RecordingProvider : AnalyticsProvider {
        val tracked = mutableListOf<Pair<String, Map<String, String>>>()
        override val providerType = AnalyticsProviderType.Mixpanel
        override fun track(event: AnalyticsEvent) {
            tracked += event.name to HashMap(event.parameters)
        }
        override fun setUserAttributes(userAttributes: Map<String, Any?>) = Unit
        override fun login(loginParams: AnalyticsIdentityParams) = Unit
        override fun logout() = Unit
    }

    /**
     * Prints every message, adding the throwable for errors and warnings.
     */
    private object PrintLogger : AnalyticsLogger {
        override fun verbose(msg: String?) = println(msg)
        override fun error(msg: String?, throwable: Throwable?) = println("$msg $throwable")
        override fun warning(msg: String?, throwable: Throwable?) = println("$msg $throwable")
        override fun debug(msg: String?) = println(msg)
        override fun info(msg: String?) = println(msg)
    }

    @Test
    fun eventReachesProviderOnlyWithConsent() {
        val app = RuntimeEnvironment.getApplication()
        // Records com.android.vending as the app's install source.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        val provider = RecordingProvider()
        // Starts with operational consent only.
        val consentManager = ConsentManager(app).apply { updatePreferences(setOf(ConsentType.OPERATIONAL)) }
        // On Dispatchers.Unconfined, coroutines launched on this scope begin at once in the
        // calling thread instead of being queued.
        val manager = AnalyticsManager(
            app, consentManager, CoroutineScope(Dispatchers.Unconfined), PrintLogger,
            listOf(object : AnalyticsProviderFactory { override fun providerFlow() = flowOf(provider) }),
        ).apply { setActive(true); setEnabled(true) }
        // Reports a signed-in user whatever its null dependencies.
        val loggedIn = object : IsUserAuthenticatedUseCase(null, null) { override fun isAuthenticated() = true }
        val launchTracker = AppLaunchTracker(AnalyticsTracker(manager), loggedIn)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

        launchTracker.trackAppLaunch(launch)
        // The launcher intent carries no data, and the expected has_deeplink is false.
        assertEquals(listOf("app_launch" to mapOf("is_logged_in" to "true", "has_deeplink" to "false")), provider.tracked)

        // Withdraws every consent, operational included.
        consentManager.updatePreferences(emptySet())
        launchTracker.trackAppLaunch(launch)
        // Still one: the second launch was not delivered.
        assertEquals(1, provider.tracked.size)
    }

    @Test
    fun poiClickNeedsAnalyticsConsent() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        val provider = RecordingProvider()
        val consentManager = ConsentManager(app).apply { updatePreferences(setOf(ConsentType.OPERATIONAL)) }
        val tracker = AnalyticsTracker(AnalyticsManager(
            app, consentManager, CoroutineScope(Dispatchers.Unconfined), PrintLogger,
            listOf(object : AnalyticsProviderFactory { override fun providerFlow() = flowOf(provider) }),
        ).apply { setActive(true); setEnabled(true) })

        // The click is sent with operational consent alone.
        tracker.track(PoiInteractionClickAnalyticsLog(null, PoiInteractionAction.VISIT_WEBSITE.analyticsName))
        assertEquals(0, provider.tracked.size)

        // Analytics consent is added to operational.
        consentManager.updatePreferences(setOf(ConsentType.OPERATIONAL, ConsentType.ANALYTICS))
        tracker.track(PoiInteractionClickAnalyticsLog(null, PoiInteractionAction.VISIT_WEBSITE.analyticsName))
        // Only event names are compared here; the parameters are not checked.
        assertEquals(listOf("poi_interaction_click"), provider.tracked.map { it.first })
    }
}
