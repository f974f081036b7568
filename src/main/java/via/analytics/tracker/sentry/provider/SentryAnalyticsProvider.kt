/*
 * Acts as both factory and provider: collecting providerFlow emits this object itself. Events
 * become breadcrumbs in the "analytics" category, with the event's parameters as data. User
 * attributes become Sentry extras.
 */
package via.analytics.tracker.sentry.provider

import android.content.Context
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.protocol.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderFactory
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.AnalyticsIdentityParams

/**
 * Records events as Sentry breadcrumbs, so a crash report shows what the user did before it.
 * The stored user is identified when the provider is first used.
 */
class SentryAnalyticsProvider(
    context: Context,
    private val initialParams: SentryInitialParams,
    private val logger: AnalyticsLogger,
) : AnalyticsProviderFactory, AnalyticsProvider {

    override val providerType = AnalyticsProviderType.Sentry

    /**
     * Logs in the configured user at most once; the value is null when no identity was given.
     */
    private val identified by lazy { initialParams.identityParams?.let(::login) }

    override fun providerFlow(): Flow<AnalyticsProvider> = flow {
        // Reading the lazy value forces that login before the provider is emitted, so the user is
        // set before any event arrives.
        identified
        emit(this@SentryAnalyticsProvider)
    }

    override fun track(event: AnalyticsEvent) {
        Sentry.addBreadcrumb(
            Breadcrumb().apply {
                category = "analytics"
                message = event.name
                event.parameters.forEach { (key, value) -> setData(key, value) }
            }
        )
    }

    override fun setUserAttributes(userAttributes: Map<String, Any?>) {
        // A null value removes the extra; anything else is stored as its toString(), so 3 becomes
        // "3".
        userAttributes.forEach { (key, value) ->
            if (value == null) Sentry.removeExtra(key) else Sentry.setExtra(key, value.toString())
        }
    }

    override fun login(loginParams: AnalyticsIdentityParams) {
        Sentry.setUser(User().apply {
            id = loginParams.userIdentifier
            email = loginParams.email
        })
        logger.info("Logged in Sentry user")
    }

    override fun logout() {
        // Clearing the user leaves the breadcrumbs already recorded.
        Sentry.setUser(null)
    }
}
