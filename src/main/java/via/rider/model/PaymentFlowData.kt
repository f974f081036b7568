package via.rider.model

import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.PaymentRequest

/**
 * A payment to start for a proposal: the amount, what it pays for, the proposal it books and
 * whether the ride is booked ahead.
 */
data class PaymentFlowData(
    val paymentRequest: PaymentRequest,
    val paymentAction: PaymentAction,
    val proposalId: Long,
    val isPrebooking: Boolean,
)
