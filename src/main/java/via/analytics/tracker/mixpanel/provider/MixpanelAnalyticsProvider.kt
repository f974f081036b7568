/*
 * Creates the Mixpanel client on the first collection of providerFlow and points it at the
 * configured server URL. The client is then wrapped in a MixpanelProvider, together with a
 * sanitizer built from the sensitive keys.
 */
package via.analytics.tracker.mixpanel.provider

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderFactory
import via.analytics.tracker.usecases.EventAttributeSanitizingUseCase

/**
 * Builds the Mixpanel provider on first use. Values of [sensitiveAttributeKeys] are sent as "null".
 */
class MixpanelAnalyticsProvider(
    private val context: Context,
    private val config: MixpanelInitialParams,
    private val logger: AnalyticsLogger,
    private val sensitiveAttributeKeys: Set<String>,
) : AnalyticsProviderFactory {

    private val provider: AnalyticsProvider by lazy {
        val mixpanelApi = MixpanelAPI.getInstance(context, config.mixpanelSecret, false)
        // The server URL is set before the provider exists, so everything it sends goes to the
        // configured endpoint.
        mixpanelApi.setServerURL(config.mixpanelEndpoint)
        MixpanelProvider(
            config,
            mixpanelApi,
            logger,
            EventAttributeSanitizingUseCase(emptyMap(), sensitiveAttributeKeys),
        )
    }

    /**
     * Each collection emits the same provider instance.
     */
    override fun providerFlow(): Flow<AnalyticsProvider> = flow { emit(provider) }
}
