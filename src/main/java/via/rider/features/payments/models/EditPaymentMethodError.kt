/*
 * Pairs a failed edit's APIError with the PaymentMethodKey it concerns.
 */
package via.rider.features.payments.models

import via.rider.infra.frontend.error.APIError

data class EditPaymentMethodError(
    val error: APIError,
    val paymentMethodIdentifier: PaymentMethodKey
)
