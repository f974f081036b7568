package via.rider.eventbus.event

import com.google.android.gms.maps.CameraUpdate

/**
 * Event requesting a map camera update.
 */
data class CameraUpdateRequestEvent(
    val cameraUpdate: CameraUpdate
)
