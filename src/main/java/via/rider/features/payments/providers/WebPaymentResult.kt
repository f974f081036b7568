/*
 * Pairs an optional token string with an optional payment method type as one immutable value.
 */
package via.rider.features.payments.providers

import via.rider.frontend.entity.payment.PaymentMethodType

data class WebPaymentResult(
    val token: String?,
    val paymentMethodType: PaymentMethodType?,
)
