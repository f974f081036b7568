package via.rider.statemachine.states.interfaces

/**
 * Marks the states in which the map camera is moving to a location; the move's end is dispatched
 * as MapMoveFinishedEvent or MapMoveCanceledEvent.
 */
interface MapMovingStateInterface
