/*
 * Both functions send an event through the tracker that AnalyticsEntryPoint supplies on each call:
 * one is an extension for BaseAnalyticsEvent, the other a JVM-static method for any
 * AnalyticsEvent.
 */
package via.rider.analytics

import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint

/**
 * Sends this event through the user engagement analytics tracker.
 */
fun BaseAnalyticsEvent.trackEvent() {
    AnalyticsEntryPoint.get().analyticsTracker().track(this)
}

object UserEngagementTracking {
    @JvmStatic
    fun trackEvent(event: AnalyticsEvent) = AnalyticsEntryPoint.get().analyticsTracker().track(event)
}
