/*
 * A set destination click whose payload is a ViaLatLng location.
 */
package via.rider.statemachine.events.idle

import via.rider.frontend.entity.location.ViaLatLng
import via.statemachine.Event

class ClickSetDestinationEvent : Event<ViaLatLng>()
