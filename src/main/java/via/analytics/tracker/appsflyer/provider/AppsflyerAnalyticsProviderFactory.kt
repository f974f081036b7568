/*
 * Sets up AppsFlyer once, on the first collection of providerFlow. The SDK is stopped and
 * initialised with the dev key, and the configured user is logged in. A coroutine in the given
 * scope then follows the activation flow.
 */
package via.analytics.tracker.appsflyer.provider

import android.content.Context
import com.appsflyer.AppsFlyerLib
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderFactory

/**
 * Initializes AppsFlyer with the dev key, and starts or stops the SDK as [shouldActivateFlow]
 * says. The SDK stays stopped until the flow first emits true.
 */
class AppsflyerAnalyticsProviderFactory(
    private val context: Context,
    private val config: AppsflyerProviderConfig,
    private val shouldActivateFlow: Flow<Boolean>,
    private val scope: CoroutineScope,
    private val logger: AnalyticsLogger,
) : AnalyticsProviderFactory {

    private val provider: AnalyticsProvider by lazy {
        val appsFlyer = AppsFlyerLib.getInstance()
        // Stopping before init keeps the SDK idle until the activation flow allows it.
        appsFlyer.stop(true, context)
        appsFlyer.init(config.devKey, null, context)
        val provider = AppsflyerProvider(context)
        config.identityParams?.let(provider::login)
        scope.launch {
            // distinctUntilChanged skips repeated values, so the SDK reacts only when activation
            // flips. False calls stop(true); true calls stop(false) and then start.
            shouldActivateFlow.distinctUntilChanged().collect { active ->
                logger.info("AppsFlyer active: $active")
                appsFlyer.stop(!active, context)
                if (active) appsFlyer.start(context)
            }
        }
        provider
    }

    override fun providerFlow(): Flow<AnalyticsProvider> = flow { emit(provider) }
}
