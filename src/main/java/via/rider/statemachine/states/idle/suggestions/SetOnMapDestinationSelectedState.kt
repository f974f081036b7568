/*
 * A back press here returns to picking on the map. This pairing is registered after the parent
 * pairs the same event with EditDestinationAddressState.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent

class SetOnMapDestinationSelectedState : SetOnMapDestinationState() {
    init {
        addTransition(ClickActivityBackButtonEvent::class.java, SetOnMapDestinationState::class.java)
    }
}
