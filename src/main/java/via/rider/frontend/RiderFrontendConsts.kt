package via.rider.frontend

import via.rider.frontend.entity.payment.PaymentMethodType

object RiderFrontendConsts {
    const val DEFAULT_TIMEOUT_IN_MILLIS: Long = 30_000L

    /** The payment method kinds this app can add and charge. */
    @JvmField
    val SUPPORTED_PAYMENT_METHODS: List<PaymentMethodType> = PaymentMethodType.values().toList()
}
