/*
 * A BaseMapMoveEvent subclass adding nothing; the payload stays a CameraPosition.
 */
package via.rider.statemachine.events.map

class MapMoveFinishedEvent : BaseMapMoveEvent()
