/*
 * Sends analytics for failed fixed-route fetches and keeps one counter for realtime failures in a
 * row. Each realtime failure raises the counter, and the next success reports the recovery and
 * resets it.
 */
package via.rider.features.fixed_route_realtime.analytics

import via.analytics.tracker.base.AnalyticsTracker

/**
 * Reports failed fixed-route fetches. Realtime failures are counted until the next success, which
 * reports the recovery when there were any.
 */
class FixedRouteErrorTracker(private val analyticsTracker: AnalyticsTracker) {
    /**
     * The number of realtime failures since the last success.
     */
    private var consecutiveRealtimeFailures = 0

    /**
     * Full-fetch failures are not counted and do not affect the counter.
     */
    fun trackFullFetchFailure(error: Throwable) =
        analyticsTracker.trackEvent("fixed_route_full_fetch_failed", mapOf("error" to error.javaClass.simpleName))

    fun trackRealtimeFetchFailure(error: Throwable) {
        // The counter is raised before sending, so the first failure reports 1.
        consecutiveRealtimeFailures++
        analyticsTracker.trackEvent(
            "fixed_route_realtime_fetch_failed",
            mapOf("error" to error.javaClass.simpleName, "consecutive_failures" to consecutiveRealtimeFailures.toString())
        )
    }

    fun trackRealtimeFetchSuccess() {
        // A success after no failures sends nothing.
        if (consecutiveRealtimeFailures == 0) return
        analyticsTracker.trackEvent(
            "fixed_route_realtime_fetch_recovered",
            mapOf("consecutive_failures" to consecutiveRealtimeFailures.toString())
        )
        // For example, three failures report 1, 2 and 3, the success reports 3, and the next
        // failure starts again at 1.
        consecutiveRealtimeFailures = 0
    }
}
