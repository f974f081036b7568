/*
 * An idle state whose one added transition, the dialog's OK click, returns to SetDestinationState.
 * IdleState's toolbar and GPS-off transitions are registered first, since the superclass init runs
 * before this one.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.proposal.preschedule.error.ClickHomeTimeslotsErrorDialogOkEvent
import via.rider.statemachine.payload.IdleStatePayload

class HomeTimeslotsErrorDialogState : IdleState<IdleStatePayload>() {
    init {
        addTransition(ClickHomeTimeslotsErrorDialogOkEvent::class.java, SetDestinationState::class.java)
    }
}
