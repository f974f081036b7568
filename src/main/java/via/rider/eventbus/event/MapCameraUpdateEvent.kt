/*
 * Wraps one non-null camera update payload for the map.
 */
package via.rider.eventbus.event

import via.rider.statemachine.viewaction.MapCameraUpdatePayload

data class MapCameraUpdateEvent(val payload: MapCameraUpdatePayload)
