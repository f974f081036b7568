package via.rider.statemachine

import via.statemachine.StateMachine

/**
 * Checks on the trip state machine's current state.
 */
object ViaRiderStateMachineChecks {

    /**
     * True when the current state is an instance of one of the classes.
     */
    @JvmStatic
    fun isInAnyState(stateMachine: StateMachine, vararg stateClasses: Class<*>): Boolean =
        stateClasses.any { stateMachine.isStateInstanceOf(it) }
}
