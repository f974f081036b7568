/*
 * An event for a city response, with an untyped Any payload.
 */
package via.rider.statemachine.events

import via.statemachine.Event

class GetCityResponseEvent : Event<Any>()
