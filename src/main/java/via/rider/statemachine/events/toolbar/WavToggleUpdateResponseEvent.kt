/*
 * Event type declaring only an Any payload, nothing more.
 */
package via.rider.statemachine.events.toolbar

import via.statemachine.Event

class WavToggleUpdateResponseEvent : Event<Any>()
