/*
 * Declares the handlers for proposal flow events: destination ready for a proposal, multi-leg
 * reset, back button, legacy pickup and dropoff resets, rebooking an expired prescheduled
 * proposal, the flow tracker's previous step, and the toolbar's profile switch, persona change and
 * payment method events. Each takes the current state and the event and returns the next state.
 * Only the flow tracker step event is nullable.
 */
package via.rider.statemachine.eventhandlers

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.proposal.OnMultiLegResetToInitialEvent
import via.rider.statemachine.events.proposal.RebookExpiredPreschdeuledProposalEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.statemachine.State

/**
 * The proposal flow events (destination ready, rebook, persona and payment, back and resets) a handler takes, each given the current state and returning the next.
 */
interface StateEventHandler {
    fun onDestinationReadyForProposal(state: State<*>, event: DestinationIsReadyForProposalEvent): State<*>

    fun onMultiLegResetToInitial(state: State<*>, event: OnMultiLegResetToInitialEvent): State<*>

    /**
     * This back handler differs in name from ProposalEventsContract's, and its event is non-null.
     * A class implementing both interfaces has two separate back handlers.
     */
    fun onClickActivityBackButton(state: State<*>, event: ClickActivityBackButtonEvent): State<*>

    fun onLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*>

    fun onLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*>

    fun onRebookExpiredPrescheduledProposal(state: State<*>, event: RebookExpiredPreschdeuledProposalEvent): State<*>

    /**
     * The five toolbar handlers take the same events as ProposalStateEventHandler's handle
     * methods.
     */
    fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*>

    fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*>

    fun onChangePersonaRequestSent(state: State<*>, event: ChangePersonaRequestSent): State<*>

    fun onFlowTrackerPreviousStep(state: State<*>, event: FlowTrackerPreviousStepEvent?): State<*>

    fun onPersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*>

    fun onPaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*>
}
