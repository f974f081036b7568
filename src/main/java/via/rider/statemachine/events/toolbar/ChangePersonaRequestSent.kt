/*
 * Event type with an Any payload; declares nothing of its own.
 */
package via.rider.statemachine.events.toolbar

import via.statemachine.Event

class ChangePersonaRequestSent : Event<Any>()
