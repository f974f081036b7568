/*
 * A parameterless "photo_click" event under ANALYTICS consent.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class PhotoClickAnalyticsEvent() : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "photo_click"
}
