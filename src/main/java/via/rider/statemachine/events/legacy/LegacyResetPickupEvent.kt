/*
 * Event typed Any, while the matching dropoff reset carries a Boolean.
 */
package via.rider.statemachine.events.legacy

import via.statemachine.Event

class LegacyResetPickupEvent : Event<Any>()
