/*
 * Builds a camera move that fits both the origin and the destination on the map, and gives null
 * when either is missing so the camera stays where it is.
 */
package via.rider.features.proposal.usecase

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** While proposals load, the map frames origin and destination; null without both. */
class ProposalsZoomOnOriginAndDestinationUseCase @Inject constructor() {
    fun getCameraUpdate(origin: LatLng?, destination: LatLng?): CameraUpdate? {
        if (origin == null || destination == null) return null
        // The bounds grow to hold both points, so their order does not matter; padding 0 lets the
        // points touch the map's edges.
        return CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(origin).include(destination).build(), 0)
    }

    fun createCameraUpdate(origin: LatLng?, destination: LatLng?): CameraUpdate? = getCameraUpdate(origin, destination)
}
