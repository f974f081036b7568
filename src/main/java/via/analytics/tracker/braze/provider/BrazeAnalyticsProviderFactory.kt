/*
 * Builds a Braze-backed provider lazily. The first collection of providerFlow configures the SDK
 * with the API key and endpoint, then wraps the instance. Events become custom events, attributes
 * become typed custom attributes, and login switches the Braze user.
 */
package via.analytics.tracker.braze.provider

import android.content.Context
import com.braze.Braze
import com.braze.configuration.BrazeConfig
import com.braze.models.outgoing.BrazeProperties
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderFactory
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.AnalyticsIdentityParams

/**
 * Configures Braze with the API key and endpoint on first use, then supplies its provider.
 */
class BrazeAnalyticsProviderFactory(
    private val context: Context,
    private val config: BrazeProviderConfig,
    private val logger: AnalyticsLogger,
) : AnalyticsProviderFactory {

    /**
     * Because of by lazy, configure runs once per factory, however often the flow is collected.
     */
    private val provider: AnalyticsProvider by lazy {
        Braze.configure(
            context,
            BrazeConfig.Builder().setApiKey(config.apiKey).setCustomEndpoint(config.endpoint).build(),
        )
        BrazeProvider(Braze.getInstance(context), logger)
    }

    override fun providerFlow(): Flow<AnalyticsProvider> = flow { emit(provider) }

    private class BrazeProvider(
        private val braze: Braze,
        private val logger: AnalyticsLogger,
    ) : AnalyticsProvider {
        override val providerType = AnalyticsProviderType.Braze

        override fun track(event: AnalyticsEvent) {
            try {
                // Errors from Braze are logged rather than rethrown, so one failing event does not
                // stop later ones.
                braze.logCustomEvent(event.name, BrazeProperties(event.parameters))
            } catch (error: Throwable) {
                logger.error("Failed to track Braze event: ${event.name}", error)
            }
        }

        override fun setUserAttributes(userAttributes: Map<String, Any?>) {
            // With no current user, the attributes are dropped without a log.
            val user = braze.currentUser ?: return
            userAttributes.forEach { (key, value) ->
                when (value) {
                    is Boolean -> user.setCustomUserAttribute(key, value)
                    is Int -> user.setCustomUserAttribute(key, value)
                    is Long -> user.setCustomUserAttribute(key, value)
                    is Number -> user.setCustomUserAttribute(key, value.toDouble())
                    // A null value removes the attribute rather than storing a null.
                    null -> user.unsetCustomUserAttribute(key)
                    else -> user.setCustomUserAttribute(key, value.toString())
                }
            }
        }

        override fun login(loginParams: AnalyticsIdentityParams) {
            // An empty identifier is ignored, so the current Braze user stays.
            if (loginParams.userIdentifier.isEmpty()) return
            braze.changeUser(loginParams.userIdentifier)
            // The email goes to the user that changeUser just made current.
            loginParams.email?.let { braze.currentUser?.setEmail(it) }
            logger.info("Logged in Braze user")
        }

        /**
         * Braze keeps the user until the next changeUser; what was logged so far is sent now.
         */
        override fun logout() {
            braze.requestImmediateDataFlush()
        }
    }
}
