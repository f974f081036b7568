/*
 * Holds the optional stored user identity that the Sentry setup starts with.
 */
package via.analytics.tracker.sentry.provider

import via.analytics.tracker.event.AnalyticsIdentityParams

data class SentryInitialParams(
    val identityParams: AnalyticsIdentityParams? = null,
)
