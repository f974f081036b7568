/*
 * Records a payment_session event under OPERATIONAL consent for Mixpanel and Braze. It reports
 * both the chosen and the default payment provider. All six inputs are nullable text passed
 * through stringOrNull, so callers convert values such as the price in cents to strings first.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class PaymentSessionEvent(
    action: String?,
    paymentMethodType: String?,
    paymentProvider: String?,
    defaultPaymentProvider: String?,
    priceInCents: String?,
    purchaseUuid: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "payment_session"

    init {
        parameters["action"] = stringOrNull(action)
        parameters["pm_type"] = stringOrNull(paymentMethodType)
        parameters["payment_provider"] = stringOrNull(paymentProvider)
        parameters["default_payment_provider"] = stringOrNull(defaultPaymentProvider)
        parameters["price_in_cents"] = stringOrNull(priceInCents)
        parameters["purchase_uuid"] = stringOrNull(purchaseUuid)
    }
}
