/*
 * Records a failed add of a payment method: its APIError, lastFour, init data, optional method
 * info and PaymentMethodKey; AddPaymentErrorEmitter shows the error's message.
 */
package via.rider.features.payments.models

import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.infra.frontend.error.APIError

data class AddPaymentMethodError(
    val error: APIError,
    val lastFour: String,
    val paymentMethodForInit: PaymentMethodForInit,
    val paymentMethodInfo: PaymentMethodInfo?,
    val paymentMethodIdentifier: PaymentMethodKey
)
