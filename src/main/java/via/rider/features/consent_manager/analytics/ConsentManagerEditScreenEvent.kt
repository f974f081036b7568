/*
 * One analytics event of the consent editor, marked for Mixpanel under the operational consent
 * type. The init block writes each property as a string parameter.
 */
package via.rider.features.consent_manager.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.EventTypeProperty
import via.sdk.consentmanager.ConsentType

data class ConsentManagerEditScreenEvent(
    val source: ConsentManagerEditScreenSource,
    val eventType: EventTypeProperty,
    val action: ConsentManagerEditScreenClickAction? = null,
    val turnedOffMemberValues: List<String>? = null,
    val totalOfTurnedOff: Int? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel)) {
    override val name = "consent_manager_edit_screen"

    init {
        parameters["source"] = source.name
        parameters["event_type"] = eventType.name
        parameters["action"] = stringOrNull(action?.name)
        // The turned-off keys are joined with commas and no spaces, so the keys a and b become
        // "a,b".
        parameters["turned_off_member_values"] = stringOrNull(turnedOffMemberValues?.joinToString(","))
        parameters["total_of_turned_off"] = stringOrNull(totalOfTurnedOff?.toString())
    }
}
