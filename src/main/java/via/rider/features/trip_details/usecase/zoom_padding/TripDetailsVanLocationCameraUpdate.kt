package via.rider.features.trip_details.usecase.zoom_padding

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import via.rider.features.zoom_button.MarkerSizeCalculator
import via.rider.frontend.entity.location.ViaLatLng

/**
 * Centres the camera on the van: the first of the points, at street zoom. No points, no update.
 */
class TripDetailsVanLocationCameraUpdate @Inject constructor(mapElementsSizeAdapter: MarkerSizeCalculator) :
    ZoomPaddingBase(mapElementsSizeAdapter),
    (List<ViaLatLng>) -> CameraUpdate? {
    override fun invoke(points: List<ViaLatLng>): CameraUpdate? =
        points.firstOrNull()?.let { CameraUpdateFactory.newLatLngZoom(it.googleStyleLatLng, VAN_ZOOM) }

    private companion object {
        const val VAN_ZOOM = 16f
    }
}
