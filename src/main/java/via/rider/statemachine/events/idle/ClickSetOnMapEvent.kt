/*
 * A set-on-map click, as a state machine event with an Any payload.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class ClickSetOnMapEvent : Event<Any>()
