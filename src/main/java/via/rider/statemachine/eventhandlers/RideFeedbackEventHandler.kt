/*
 * Handles authentication errors and the three outcomes of the ride-rating screen, as routed here
 * by the annotation's event list. An auth error goes straight to AuthErrorState carrying the
 * event's payload. Each rating outcome (dismissed, cancelled or submitted) does the same three
 * things in order: it resets the proposal flow helper, drops edit-address states from history, and
 * builds a SetDestinationState with passenger choices reset.
 */
package via.rider.statemachine.eventhandlers

import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.model.SelectionOption
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events = [
        AuthErrorEvent::class,
        OnRateRideCancelledEvent::class,
        OnRateRideDismissedEvent::class,
        OnRateRideSubmittedEvent::class,
    ],
)
class RideFeedbackEventHandler(stateMachine: StateMachine) : IdleStateEventHandler(stateMachine),
    RideFeedbackEvents {

    /**
     * Created lazily, on the first rating event that needs it.
     */
    val proposalFlowHelperRepository: ProposalFlowHelperRepository by lazy {
        ProposalFlowHelperRepository.repositoryFor(ViaRiderApplication.getInstance())
    }
    /**
     * Fetched from the app component the same way as the base class's map handler, which is
     * private there and not reachable here.
     */
    private val mapViewModel: OriginDestinationSelectionRepository =
        AppComponent.getAppComponent().getMapActivityHandler()

    /**
     * Always targets SetDestinationState, whatever the dropoff-first setting. buildIdlePayload
     * runs first and may set the selection with the default zoom level. The setSelection call
     * after it overrides that with SelectionOption.Default at the current location.
     */
    private fun resetToSetDestination(fromState: State<*>): State<*> {
        val payload = buildIdlePayload(fromState, resetPassengers = true)
        mapViewModel.setSelection(newLatLng = currentLatLng, SelectionOption.Default)
        return buildState(SetDestinationState::class.java, payload, false)
    }

    override fun onAuthError(lastState: State<*>, event: AuthErrorEvent?): State<*> {
        val authErrorState =
            buildState(AuthErrorState::class.java, event?.payload)
        return authErrorState
    }

    override fun onRateRideDismissed(
        fromState: State<*>,
        event: OnRateRideDismissedEvent?,
    ): State<*> {
        proposalFlowHelperRepository.resetFlow()
        // Both edit-address states are removed before the reset is built, so the new flow's
        // history carries none left over from the rated ride.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return resetToSetDestination(fromState)
    }

    override fun onRateRideCancelled(
        fromState: State<*>,
        event: OnRateRideCancelledEvent?,
    ): State<*> {
        // Same sequence as a dismissal; cancelling the rating leaves no other trace.
        proposalFlowHelperRepository.resetFlow()
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return resetToSetDestination(fromState)
    }

    override fun onRateRideSubmitted(
        fromState: State<*>,
        event: OnRateRideSubmittedEvent?,
    ): State<*> {
        // Same sequence again; nothing here reads the submitted event.
        proposalFlowHelperRepository.resetFlow()
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
        return resetToSetDestination(fromState)
    }
}
