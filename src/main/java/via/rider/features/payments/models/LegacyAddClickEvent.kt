/*
 * Carries method info, the zip-code enforcement flag and zip string for an add click.
 */
package via.rider.features.payments.models

import via.rider.frontend.entity.payment.PaymentMethodInfo

data class LegacyAddClickEvent(
    val paymentMethodInfo: PaymentMethodInfo,
    val isZipCodeEnforced: Boolean,
    val zipCodeString: String,
)
