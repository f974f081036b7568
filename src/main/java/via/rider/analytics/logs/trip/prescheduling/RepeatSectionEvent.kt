/*
 * Records a click on the scheduler's repeat section as "repeat_section_click", with the chosen tab
 * as its only parameter.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class RepeatSectionEvent(
    tab: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "repeat_section_click"

    init {
        parameters["tab"] = stringOrNull(tab)
    }
}
