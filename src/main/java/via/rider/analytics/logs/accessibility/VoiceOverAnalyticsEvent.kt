/*
 * A parameterless "voiceover_on" event declared under the OPERATIONAL consent type only.
 */
package via.rider.analytics.logs.accessibility

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class VoiceOverAnalyticsEvent() : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "voiceover_on"
}
