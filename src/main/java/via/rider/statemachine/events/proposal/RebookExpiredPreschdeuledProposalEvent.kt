/*
 * Declares no members; an Event whose payload type is simply Any.
 */
package via.rider.statemachine.events.proposal

import via.statemachine.Event

class RebookExpiredPreschdeuledProposalEvent : Event<Any>()
