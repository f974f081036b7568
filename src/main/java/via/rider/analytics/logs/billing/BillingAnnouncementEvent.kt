/*
 * Reports a shown billing announcement as "billing_announcement": the action and announcement type
 * are sealed classes whose objects carry the sent text, and the event stores them with the ride id
 * and source screen.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.sdk.consentmanager.ConsentType

/**
 * Shown is the only action, sent as "shown".
 */
sealed class BillingAnnouncementAction(val value: String) {
    object Shown : BillingAnnouncementAction("shown")
}

sealed class BillingAnnouncementType(val value: String) {
    /**
     * Each type object holds its text, e.g. SubscriptionRequired sends "subscription_required".
     */
    object SkipBillingProposal : BillingAnnouncementType("skip_billing_proposal")
    object SubscriptionRequired : BillingAnnouncementType("subscription_required")
}

/**
 * A billing announcement shown to the rider.
 */
class BillingAnnouncementEvent(
    rideId: String?,
    action: BillingAnnouncementAction,
    announcementType: BillingAnnouncementType,
    accessFromScreen: AccessFromScreenEnum,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "billing_announcement"

    init {
        parameters["ride_id"] = stringOrNull(rideId)
        parameters["action"] = action.value
        parameters["announcement_type"] = announcementType.value
        parameters["access_from_screen"] = accessFromScreen.value
    }
}
