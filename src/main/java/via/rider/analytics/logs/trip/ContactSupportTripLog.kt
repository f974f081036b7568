package via.rider.analytics.logs.trip

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * A call to support from the support center, with its [result].
 */
class ContactSupportTripLog(
    action: String,
    result: String,
    phoneNumber: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "contact_support_trip"

    init {
        parameters["action"] = action
        parameters["result"] = result
        parameters["phone_number"] = stringOrNull(phoneNumber)
    }
}
