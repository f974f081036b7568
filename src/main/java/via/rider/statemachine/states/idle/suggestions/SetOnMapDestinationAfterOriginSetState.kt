/*
 * Inherits all of SetOnMapDestinationState unchanged; only its distinct class tells it apart.
 */
package via.rider.statemachine.states.idle.suggestions

class SetOnMapDestinationAfterOriginSetState : SetOnMapDestinationState()
