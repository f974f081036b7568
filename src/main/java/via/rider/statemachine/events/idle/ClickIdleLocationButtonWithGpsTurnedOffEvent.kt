/*
 * A location button click with GPS turned off, with an Any payload.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class ClickIdleLocationButtonWithGpsTurnedOffEvent : Event<Any>()
