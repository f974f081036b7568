/*
 * Inherits all of SetDestinationState unchanged; only its distinct class tells it apart.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.states.idle.SetDestinationState

class SetDestinationAfterProposalState : SetDestinationState()
