/*
 * Places a single trip pickup pin on a Google Map, rendering its image from a view on each add or
 * update.
 */
package via.rider.features.map.adapters.markers

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import via.rider.features.map.TripDetailsVanPickupMarker
import via.rider.features.map.ui.markers.PinMarkerView

class PinMarkerAdapter(private val context: Context, private val googleMap: GoogleMap) :
    MarkerAdapter<TripDetailsVanPickupMarker> {

    private fun createPinIcon(): BitmapDescriptor {
        // The !! throws if the view yields no bitmap, and nothing is cached, so every call renders
        // again.
        val bitmap = PinMarkerView(
            context = context,
            tripStatus = null,
            isVerticalOriented = false
        ).bitmap!!
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * An anchor of (0.5, 1) puts the pin's bottom centre on the pickup position.
     */
    override fun add(model: TripDetailsVanPickupMarker): Marker? {
        return googleMap.addMarker(
            MarkerOptions()
                .icon(createPinIcon())
                .anchor(.5f, 1f)
                .position(model.latLng.googleStyleLatLng)
                .zIndex(10f)
        )
    }

    override fun updateMarker(model: TripDetailsVanPickupMarker, existingElement: Marker): Marker {
        existingElement.apply {
            // The pin is drawn the same way for every model, so this only re-renders an identical
            // icon before moving the marker.
            setIcon(createPinIcon())
            position = model.latLng.googleStyleLatLng
        }
        return existingElement
    }
}
