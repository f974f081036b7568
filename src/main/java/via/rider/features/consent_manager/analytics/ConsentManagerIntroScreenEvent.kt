/*
 * One analytics event of the consent intro, marked for Mixpanel under the operational consent
 * type, with source, event type and action as string parameters.
 */
package via.rider.features.consent_manager.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.EventTypeProperty
import via.sdk.consentmanager.ConsentType

data class ConsentManagerIntroScreenEvent(
    val source: ConsentManagerIntroScreenSource,
    val eventType: EventTypeProperty,
    val action: ConsentManagerIntroScreenClickActionType? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel)) {
    override val name = "consent_manager_intro_screen"

    init {
        parameters["source"] = source.name
        parameters["event_type"] = eventType.name
        // The action key is written even when no action is given, holding whatever stringOrNull
        // returns for null.
        parameters["action"] = stringOrNull(action?.name)
    }
}
