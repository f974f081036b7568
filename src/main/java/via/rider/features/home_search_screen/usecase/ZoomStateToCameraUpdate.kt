/*
 * Converts a zoom-on-point state into a Google Maps camera update that centers on the state's
 * point at its zoom level. It works as a plain function object, so callers can invoke the instance
 * directly.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import via.rider.features.trip_details.usecase.zoom_padding.ZoomPaddingBase
import via.rider.features.zoom_button.MapElementsSizeAdapter
import via.rider.features.zoom_button.model.ZoomState

class ZoomStateToCameraUpdate @Inject constructor(
    mapElementsSizeAdapter: MapElementsSizeAdapter ) : ZoomPaddingBase(mapElementsSizeAdapter),(ZoomState.ZoomOnPoint)->CameraUpdate {
    override fun invoke(zoomState: ZoomState.ZoomOnPoint): CameraUpdate {
        // The zoom level is cast to Float because CameraPosition takes a float zoom.
        return CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(zoomState.center.googleStyleLatLng)
                .zoom(zoomState.zoomLevel.toFloat())
                .build()
        )
    }
}
