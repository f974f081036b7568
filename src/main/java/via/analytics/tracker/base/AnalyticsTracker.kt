package via.analytics.tracker.base

import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.event.AnalyticsIdentityParams

/**
 * The app's entry to analytics: events go to the manager, which dispatches them to the enabled
 * providers once consent and activation allow it.
 */
class AnalyticsTracker(private val analyticsManager: AnalyticsManager) {

    fun track(event: AnalyticsEvent) = analyticsManager.track(event)

    fun trackEvent(event: AnalyticsEvent) = track(event)

    /**
     * Tracks an event given only by its name and parameters.
     */
    fun trackEvent(name: String, parameters: Map<String, String>?) = track(
        object : AnalyticsEvent() {
            override val name: String = name

            init {
                parameters?.let { this.parameters.putAll(it) }
            }
        }
    )

    fun identify(identityParams: AnalyticsIdentityParams) = analyticsManager.login(identityParams)

    fun trackLogout() = analyticsManager.logout()

    /**
     * Stays the same until the next logout.
     */
    fun sessionId(): String = analyticsManager.trackerId
}
