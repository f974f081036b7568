/*
 * Records a contact_support_section_click event under ANALYTICS consent with the source and the
 * clicked section, both formatted through stringOrNull.
 */
package via.rider.analytics.logs.support

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class ContactSupportSectionClick(
    source: String?,
    section: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "contact_support_section_click"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["section"] = stringOrNull(section)
    }
}
