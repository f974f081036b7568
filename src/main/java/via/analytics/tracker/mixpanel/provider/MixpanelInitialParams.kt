package via.analytics.tracker.mixpanel.provider

import via.analytics.tracker.event.AnalyticsIdentityParams

/**
 * Initial configuration for the Mixpanel analytics provider.
 */
data class MixpanelInitialParams(
    val identityParams: AnalyticsIdentityParams?,
    val mixpanelSecret: String,
    val mixpanelEndpoint: String,
    private val optIn: Boolean,
)
