package via.rider.model

import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.PaymentRequest

/**
 * What a payment flow started from a proposal needs: the price to charge, the action it pays for,
 * the proposal being bought and whether the ride is prescheduled.
 */
data class PaymentFlowData(
    val paymentRequest: PaymentRequest,
    val paymentAction: PaymentAction,
    val proposalId: Long,
    val isPrebooking: Boolean
)
