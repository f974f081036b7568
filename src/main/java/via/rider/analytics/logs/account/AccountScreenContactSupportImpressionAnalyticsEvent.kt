/*
 * One "account_screen_contact_support_impression" event carrying only the rider id, which may be
 * null and goes through stringOrNull, under ANALYTICS consent.
 */
package via.rider.analytics.logs.account

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class AccountScreenContactSupportImpressionAnalyticsEvent(
    riderId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "account_screen_contact_support_impression"

    init {
        parameters["rider_id"] = stringOrNull(riderId)
    }
}
