package via.rider.statemachine.states

import via.statemachine.State

/**
 * Base of the trip state machine's states.
 */
open class BaseRiderTripState<P> : State<P>() {

    /**
     * Whether the map draws the service areas in this state.
     */
    open fun showServiceAreas(): Boolean = false
}
