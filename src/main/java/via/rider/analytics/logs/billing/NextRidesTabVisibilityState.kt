/*
 * Defines a next_rides_tab_visibility event under ANALYTICS consent that adds no parameters of its
 * own.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class NextRidesTabVisibilityState() : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "next_rides_tab_visibility"
}
