/*
 * Inherits all of SetOriginState unchanged; only its distinct class tells it apart.
 */
package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.states.idle.SetOriginState

class SetOriginAfterProposalState : SetOriginState()
