package via.rider.interfaces

import via.rider.statemachine.payload.PaymentViewPayload

/** A trip-state payload that carries what the payment view shows. */
interface PaymentViewPayloadHolder {
    val paymentViewPayload: PaymentViewPayload?
}
