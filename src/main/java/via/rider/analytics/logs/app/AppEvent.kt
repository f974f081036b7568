/*
 * A generic "app_event" whose only parameter is the caller's non-null action text, under
 * OPERATIONAL consent.
 */
package via.rider.analytics.logs.app

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class AppEvent(
    action: String,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "app_event"

    init {
        parameters["action"] = action
    }
}
