/*
 * Records an nrcc_payment event under OPERATIONAL consent for Mixpanel and Braze, with the
 * purchase's action, identifier, provider and price in cents.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class NrccPaymentEvent(
    action: String?,
    purchaseUuid: String?,
    isWebFlow: Boolean,
    paymentProvider: String?,
    priceInCents: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "nrcc_payment"

    init {
        parameters["action"] = stringOrNull(action)
        parameters["purchase_uuid"] = stringOrNull(purchaseUuid)
        // This is the only non-nullable input, and the Boolean is sent as "true" or "false". The
        // other four values go through stringOrNull.
        parameters["is_web_flow"] = isWebFlow.toString()
        parameters["payment_provider"] = stringOrNull(paymentProvider)
        parameters["price_in_cents"] = stringOrNull(priceInCents)
    }
}
