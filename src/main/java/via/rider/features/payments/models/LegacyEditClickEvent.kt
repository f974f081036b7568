/*
 * Pairs the PaymentMethodInfo with the CreditCard for an edit click.
 */
package via.rider.features.payments.models

import via.rider.components.payment.creditcard.CreditCard
import via.rider.frontend.entity.payment.PaymentMethodInfo

data class LegacyEditClickEvent(
    val paymentMethodInfo: PaymentMethodInfo,
    val creditCard: CreditCard,
)
