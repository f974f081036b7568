/*
 * Event subclass whose payload can be any object; no members.
 */
package via.rider.statemachine.events.toolbar

import via.statemachine.Event

class ClickNegativeWavConfirmationEvent : Event<Any>()
