/*
 * Shows van stop info markers whose icon is rendered from a stop info view that also supplies the
 * anchor. Each marker's tag holds the model it was last drawn from, which lets updateMarker skip
 * redrawing when nothing has changed.
 */
package via.rider.features.map.adapters.markers

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import via.rider.components.map.StopPointInfoWindowView
import via.rider.features.van_route.model.VanInfoWindowStopMarker

class StopPointInfoMarkerAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : MarkerAdapter<VanInfoWindowStopMarker> {

    private fun decorateMarker(marker: Marker, model: VanInfoWindowStopMarker): Marker {
        // The rendered result carries both the bitmap and the anchor fractions, so the anchor
        // always matches the drawn image.
        val markerIcon = StopPointInfoWindowView(context, model.stopPoint, true).renderMarkerIcon()
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon.bitmap))
        marker.setAnchor(markerIcon.anchorU, markerIcon.anchorV)
        return marker
    }

    override fun add(model: VanInfoWindowStopMarker): Marker? {
        // The marker is first added without an icon, then given its icon and anchor by
        // decorateMarker.
        val marker = googleMap.addMarker(MarkerOptions().position(model.latLng.googleStyleLatLng).zIndex(2f))
        if (marker != null) {
            // The tag records the model drawn, for the equality check in updateMarker.
            marker.tag = model
            return decorateMarker(marker, model)
        }
        return null
    }

    override fun updateMarker(model: VanInfoWindowStopMarker, existingElement: Marker): Marker {
        val taggedModel = existingElement.tag
        // The icon is rendered again only when the model is not equal to the tag of the last render.
        if (model != taggedModel) {
            existingElement.tag = model
            decorateMarker(existingElement, model)
            // The position is also updated only when the model differs, so a model that compares
            // equal leaves the marker where it is.
            existingElement.position = model.latLng.googleStyleLatLng
        }
        return existingElement
    }
}
