/*
 * Wraps the current map location, as a ViaLatLng, for a payload.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.location.ViaLatLng

data class ClickSetOriginEventPayload(

	val currentMapLocation: ViaLatLng
)
