package via.rider.analytics.utils

import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.util.ProfileUtils

object AnalyticsUtils {
    /**
     * The persona type of the active profile, or "null" when there is none.
     */
    @JvmStatic
    fun getProfileType(): String = ProfileUtils.getActivePersona()?.personaType?.name ?: "null"

    /**
     * The server names of the payment method types offered on screen.
     */
    @JvmStatic
    fun getShownPaymentMethods(payments: List<PaymentMethodInfo>?): List<String> =
        payments.orEmpty().mapNotNull { it.paymentMethodType?.serverName }

    /**
     * Removes the entries whose value is null.
     */
    @JvmStatic
    fun cleanNullValuesFromMap(map: MutableMap<String, out Any?>) {
        map.entries.removeAll { it.value == null }
    }
}
