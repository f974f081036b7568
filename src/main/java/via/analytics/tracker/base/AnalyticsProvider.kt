package via.analytics.tracker.base

import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.event.AnalyticsIdentityParams

/**
 * One analytics backend. Events reach it only when they name its [providerType].
 */
interface AnalyticsProvider {
    val providerType: AnalyticsProviderType
    fun track(event: AnalyticsEvent)
    fun setUserAttributes(userAttributes: Map<String, Any?>)
    fun login(loginParams: AnalyticsIdentityParams)
    fun logout()
}
