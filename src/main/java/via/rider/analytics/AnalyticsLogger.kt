package via.rider.analytics

import via.analytics.events.AnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint

/**
 * Sends an event through the application's analytics tracker.
 */
object AnalyticsLogger {
    @JvmStatic
    fun log(event: AnalyticsEvent) = AnalyticsEntryPoint.get().analyticsTracker().track(event)
}

fun logAnalytics(event: AnalyticsEvent) = AnalyticsLogger.log(event)
