/*
 * An event delivering a destination geocode address response, with the payload typed as Any.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class DestinationGeocodeAddressResponseEvent : Event<Any>()
