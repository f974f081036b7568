package via.rider.viewmodel

import via.rider.model.AddressEntity
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.OriginGeocodeAddressResponseEvent
import via.statemachine.StateMachine

/**
 * Tells the state machine that the origin's address was resolved. An origin address edit state
 * is published again, so its views show the new address; other states ignore the event.
 */
fun StateMachine.onOriginAddressResolved(originAddress: AddressEntity) {
    dispatch(OriginGeocodeAddressResponseEvent::class.java, originAddress)
}

/**
 * Tells the state machine that the destination's address was resolved. A destination address
 * edit state is published again, so its views show the new address; other states ignore the
 * event.
 */
fun StateMachine.onDestinationAddressResolved(destinationAddress: AddressEntity) {
    dispatch(DestinationGeocodeAddressResponseEvent::class.java, destinationAddress)
}
