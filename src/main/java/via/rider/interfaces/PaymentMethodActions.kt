package via.rider.interfaces

import via.rider.frontend.entity.payment.PaymentMethodDetails

/**
 * What the rider can do in the payment-method list. The list reports rows by their card actions; a screen
 * handles them as the payment-method steps they stand for.
 */
interface PaymentMethodActions {
    fun onAddCard()

    fun onPaymentMethodSelected(paymentMethod: PaymentMethodDetails) {}

    fun onAddPaymentMethod(paymentMethod: PaymentMethodDetails) {}

    fun onRemovePaymentMethod(paymentMethod: PaymentMethodDetails) {}

    fun onPromoCodesClick() {}

    fun onCardSelected(selectedCard: PaymentMethodDetails) = onPaymentMethodSelected(selectedCard)

    fun onCardEdit(selectedCard: PaymentMethodDetails) = onAddPaymentMethod(selectedCard)

    fun onCardDelete(selectedCard: PaymentMethodDetails) = onRemovePaymentMethod(selectedCard)

    fun onVoucherRedeem() = onPromoCodesClick()
}
