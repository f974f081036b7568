/*
 * Records a contact_support_action_click event under ANALYTICS consent. isDefault arrives as text
 * rather than a Boolean. All four values go through stringOrNull, so the key set stays fixed.
 */
package via.rider.analytics.logs.support

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class ContactSupportActionClick(
    source: String?,
    action: String?,
    subServiceName: String?,
    isDefault: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "contact_support_action_click"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["action"] = stringOrNull(action)
        parameters["sub_service_name"] = stringOrNull(subServiceName)
        parameters["is_default"] = stringOrNull(isDefault)
    }
}
