/*
 * Single-method callback for a chosen payment method and whether it is active.
 */
package via.rider.components.payment.addpaymentmethod

import via.rider.frontend.entity.payment.PaymentMethodInfo

fun interface PaymentMethodSelectionListener {
    fun onPaymentMethodSelected(paymentMethodInfo: PaymentMethodInfo, isActive: Boolean)
}
