package via.rider.eventbus.event

import via.rider.statemachine.viewaction.MapCameraUpdatePayload

/**
 * New bottom map padding in pixels, with the camera update to apply once it is set.
 */
data class UpdateMapPaddingEvent(
    val bottomPadding: Int?,
    val cameraUpdatePayload: MapCameraUpdatePayload? = null
)
