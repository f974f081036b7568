/*
 * A memberless marker implemented by SetOnMapOriginState, SetOnMapDestinationState and their
 * subclasses.
 */
package via.rider.statemachine.states.interfaces

interface SetOnMapInterface
