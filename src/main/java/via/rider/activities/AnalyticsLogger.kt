package via.rider.activities

import via.analytics.events.AnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint

/** Sends the screens' analytics events to the app's tracker. */
object AnalyticsLogger {
    @JvmStatic
    fun track(event: AnalyticsEvent) = AnalyticsEntryPoint.get().analyticsTracker().track(event)

    @JvmStatic
    fun logEvent(event: AnalyticsEvent) = track(event)

    @JvmStatic
    fun log(event: AnalyticsEvent) = track(event)
}
