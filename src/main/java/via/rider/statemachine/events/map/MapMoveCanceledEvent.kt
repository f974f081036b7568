/*
 * Inherits BaseMapMoveEvent, so its payload is a CameraPosition, nothing more.
 */
package via.rider.statemachine.events.map

class MapMoveCanceledEvent : BaseMapMoveEvent()
