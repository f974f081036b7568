package via.rider.features.poi.zoom

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import javax.inject.Inject
import via.rider.features.zoom_button.model.ZoomState

/** Frames the circle around a POI (its geo circle of radius metres) so the whole area shows. */
class PoiZoomUseCase @Inject constructor() : (ZoomState.ZoomOnPoiGeoCircle) -> CameraUpdate? {
    override fun invoke(zoomState: ZoomState.ZoomOnPoiGeoCircle): CameraUpdate? {
        val center = zoomState.center.googleStyleLatLng
        val bounds = LatLngBounds.builder()
        for (heading in 0 until 360 step 90) {
            bounds.include(SphericalUtil.computeOffset(center, zoomState.radius, heading.toDouble()))
        }
        return CameraUpdateFactory.newLatLngBounds(bounds.build(), 0)
    }
}
