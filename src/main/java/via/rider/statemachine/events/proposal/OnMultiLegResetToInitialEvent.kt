/*
 * Plain Event subclass with no members; payload typed as Any.
 */
package via.rider.statemachine.events.proposal

import via.statemachine.Event

class OnMultiLegResetToInitialEvent : Event<Any>()
