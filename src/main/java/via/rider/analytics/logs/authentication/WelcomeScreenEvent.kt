/*
 * The "welcome_screen_impression" event under ANALYTICS consent.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.WelcomeScreenEntryPoint
import via.sdk.consentmanager.ConsentType

/**
 * The welcome screen was shown; [entryPoint] tells why.
 */
class WelcomeScreenEvent(
    entryPoint: WelcomeScreenEntryPoint,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "welcome_screen_impression"

    init {
        // The entry point is required, so the value is always one of WelcomeScreenEntryPoint's
        // texts, e.g. Logout as "logout".
        parameters["entry_point"] = entryPoint.value
    }
}
