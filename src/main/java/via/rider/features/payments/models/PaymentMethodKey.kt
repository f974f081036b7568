package via.rider.features.payments.models

import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType

/** Tells apart the payment methods offered to add: one per provider and type. */
data class PaymentMethodKey(
    val paymentProviderType: PaymentProviderType?,
    val paymentMethodType: PaymentMethodType?,
)
