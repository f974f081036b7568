/*
 * Event type with no members and a payload typed as Any.
 */
package via.rider.statemachine.events.map

import via.statemachine.Event

class ClickCloseLineDetailsEvent : Event<Any>()
