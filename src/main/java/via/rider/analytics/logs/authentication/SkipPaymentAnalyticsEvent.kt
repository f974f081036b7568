/*
 * A parameterless "skip_payment_click" event under ANALYTICS consent.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class SkipPaymentAnalyticsEvent() : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "skip_payment_click"
}
