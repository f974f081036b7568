/*
 * Records a card removal in three steps: the constructor stores the card details and a start time,
 * markFinished adds the elapsed milliseconds, and setSuccess adds the outcome, so duration_ms and
 * status are present only after both have been called.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The removal of a saved card: built when the request starts, finished with its outcome and the
 * time it took.
 */
class CardActionEvent(
    lastFourDigits: String?,
    isCommuterBenefit: Boolean,
    paymentMethodName: String?,
    paymentMethodType: String?,
    configId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "card_action"

    /**
     * Taken when the object is built, before the init block runs, since property initialisers run
     * in declaration order.
     */
    private val startedAt = System.currentTimeMillis()

    init {
        parameters["action"] = "remove"
        parameters["last_four_digits"] = stringOrNull(lastFourDigits)
        parameters["cardtype"] = if (isCommuterBenefit) "Commuter Benefits" else "Non Commuter Benefits"
        parameters["pm_name"] = stringOrNull(paymentMethodName)
        parameters["pm_type"] = stringOrNull(paymentMethodType)
        parameters["payment_method_config_id"] = stringOrNull(configId)
    }

    fun markFinished() {
        // E.g. built at 1,000 ms and finished at 1,450 ms gives "450".
        parameters["duration_ms"] = (System.currentTimeMillis() - startedAt).toString()
    }

    fun setSuccess(success: Boolean) {
        parameters["status"] = if (success) "Success" else "Fail"
    }
}
