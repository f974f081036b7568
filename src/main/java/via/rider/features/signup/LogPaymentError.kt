/*
 * Holds a payment error with its skip-billing flag and payment method info, if any.
 */
package via.rider.features.signup

import via.rider.frontend.entity.payment.PaymentMethodInfo

data class LogPaymentError(
    val skipBilling: Boolean,
    val paymentMethodInfo: PaymentMethodInfo?,
    val error: Throwable)
