package via.rider.statemachine.events.idle

import via.statemachine.Event

/**
 * The origin's address was resolved from its location; the payload is the resolved address.
 */
class OriginGeocodeAddressResponseEvent : Event<Any>()
