package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import via.rider.model.AddressType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.statemachine.Event

/**
 * Tells the legacy trip state machine that a search field went back to idle (its selection was
 * cleared). The payload says whether the app cleared it rather than the rider.
 */
class SearchStateIdle @Inject constructor(
    private val tripStateMachine: TripStateMachine,
) {
    fun clear(addressType: AddressType, isAutoClearing: Boolean) {
        val eventClass = when {
            addressType.isOriginType() -> ClickClearOriginAddressInputEvent::class.java
            addressType.isDestinationType() -> ClickClearDestinationAddressInputEvent::class.java
            else -> return
        }
        tripStateMachine.dispatch(Event.Builder(eventClass).setPayload(isAutoClearing))
    }
}
