/*
 * Records a successful add: the server's AddEditCreditCardResponse with lastFour, init data and
 * optional method info, but no PaymentMethodKey.
 */
package via.rider.features.payments.models

import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.response.AddEditCreditCardResponse

data class AddPaymentMethodResult(
    val response: AddEditCreditCardResponse,
    val lastFour: String,
    val paymentMethodForInit: PaymentMethodForInit,
    val paymentMethodInfo: PaymentMethodInfo?,
)
