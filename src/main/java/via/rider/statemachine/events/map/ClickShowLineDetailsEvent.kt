/*
 * Event subclass with an Any payload and no members of its own.
 */
package via.rider.statemachine.events.map

import via.statemachine.Event

class ClickShowLineDetailsEvent : Event<Any>()
