package via.rider.statemachine.payload

/**
 * What the payment view of the toolbar is asked to do, and where a persona change stands.
 */
data class PaymentViewPayload(
    val paymentViewAction: PaymentViewAction,
    val personaChangeStatus: PersonaChangeStatus? = null,
) {
    enum class PaymentViewAction {
        OPEN_PAYMENT,
        CHANGE_PROFILES
    }

    enum class PersonaChangeStatus {
        PENDING,
        SENT,
        SUCCESS
    }
}
