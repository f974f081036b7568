/*
 * Event whose payload is typed Boolean, unlike the pickup reset's Any.
 */
package via.rider.statemachine.events.legacy

import via.statemachine.Event

class LegacyResetDropoffEvent : Event<Boolean>()
