/*
 * Event whose payload is a ViaLatLng rather than a CameraPosition.
 */
package via.rider.statemachine.events.map

import via.rider.frontend.entity.location.ViaLatLng
import via.statemachine.Event

class MapReadyEvent : Event<ViaLatLng>()
