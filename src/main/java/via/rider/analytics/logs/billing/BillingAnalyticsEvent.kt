/*
 * Reports a failed payment-method action as "billing_action_failed", under OPERATIONAL consent
 * with the Mixpanel and Braze providers.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.PaymentMethodActionType
import via.sdk.consentmanager.ConsentType

/**
 * A failed action on a payment method, with the reason it failed.
 */
class BillingAnalyticsEvent(
    actionType: PaymentMethodActionType,
    reason: String?,
    paymentMethod: String?,
    paymentName: String?,
    configId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "billing_action_failed"

    init {
        // The action is required and sent as its lower-case value, e.g. Remove as "remove"; the
        // reason, payment type, name and config id are optional and go through stringOrNull.
        parameters["action"] = actionType.value
        parameters["reason"] = stringOrNull(reason)
        parameters["pm_type"] = stringOrNull(paymentMethod)
        parameters["pm_name"] = stringOrNull(paymentName)
        parameters["payment_method_config_id"] = stringOrNull(configId)
    }
}
