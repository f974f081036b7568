package via.rider.statemachine.eventhandlers

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.payload.PaymentViewPayload.PaymentViewAction
import via.rider.statemachine.payload.PaymentViewPayload.PersonaChangeStatus
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * Handles the toolbar's payment and persona events in a proposal state: the state is rebuilt, of
 * the same class, with the payment view request set on its payload for the toolbar to act on.
 */
class ProposalStateEventHandler(
    private val stateMachine: StateMachine,
    private val state: State<*>,
    private val payload: ProposalStatePayload,
) {

    fun handleProfileSwitcherClicked(event: ProfileSwitcherClickedEvent): State<*> =
        rebuild(PaymentViewPayload(PaymentViewAction.CHANGE_PROFILES, PersonaChangeStatus.PENDING, AccessFromScreenEnum.Proposal))

    fun handleChangePersonaRequestSent(event: ChangePersonaRequestSent): State<*> = rebuild(withStatus(PersonaChangeStatus.SENT))

    fun handlePersonaChangeResponse(event: PersonaChangeResponseEvent): State<*> = rebuild(withStatus(PersonaChangeStatus.SUCCESS))

    /**
     * A failed change clears the request, so the toolbar does not retry it.
     */
    fun handleChangePersonaError(event: ChangePersonaErrorEvent): State<*> = rebuild(null)

    fun handlePaymentMethodClicked(event: PaymentMethodClickedEvent): State<*> =
        rebuild(PaymentViewPayload(PaymentViewAction.OPEN_PAYMENT, null, AccessFromScreenEnum.Proposal))

    private fun withStatus(status: PersonaChangeStatus): PaymentViewPayload =
        payload.paymentViewPayload?.withPersonaChangeStatus(status)
            ?: PaymentViewPayload(PaymentViewAction.CHANGE_PROFILES, status, AccessFromScreenEnum.Proposal)

    private fun rebuild(paymentViewPayload: PaymentViewPayload?): State<*> {
        payload.paymentViewPayload = paymentViewPayload
        return stateMachine.buildState(State.builder(state.javaClass).setPayload(payload))
    }
}
