/*
 * Adds nothing to BaseMapMoveEvent; its payload is still a CameraPosition.
 */
package via.rider.statemachine.events.map

class MapMoveStartedEvent : BaseMapMoveEvent()
