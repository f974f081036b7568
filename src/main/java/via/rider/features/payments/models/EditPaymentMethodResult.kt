/*
 * Records a successful edit: the AddEditCreditCardResponse, init data and optional method info;
 * unlike the add result it carries no lastFour.
 */
package via.rider.features.payments.models

import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.response.AddEditCreditCardResponse

data class EditPaymentMethodResult(
    val response: AddEditCreditCardResponse,
    val paymentMethodForInit: PaymentMethodForInit,
    val paymentMethodInfo: PaymentMethodInfo?,
)
