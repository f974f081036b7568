package via.rider.analytics

import via.analytics.events.AnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint

/**
 * Static access to the application's analytics tracker for code that is not injected.
 */
object AnalyticsTracker {
    @JvmStatic
    fun track(event: AnalyticsEvent) = AnalyticsEntryPoint.get().analyticsTracker().track(event)
}
