/*
 * Places and refreshes the drop-off point marker on the map. createIcon tints the drop-off
 * drawable through the shared TintedBitmapCache, using the model's color and white. add creates a
 * centered marker at the model's position, and updateMarker reuses an existing marker by swapping
 * its icon and moving it. The z-index of 3.2 keeps it above the POI markers, which use at most 3,
 * and below the flag marker at 9.
 */
package via.rider.features.map.adapters.markers

import android.graphics.Color
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import hinwech.neumunster.R
import via.rider.features.map.DropOffPointMarker
import via.rider.util.TintedBitmapCache

@StabilityInferred(parameters = 0)
class DropoffMarkerAdapter(
    private val googleMap: GoogleMap,
    private val bitmapCache: TintedBitmapCache,
) : MarkerAdapter<DropOffPointMarker> {

    private fun createIcon(model: DropOffPointMarker): BitmapDescriptor? {
        val color = model.color
        val bitmap = bitmapCache.getTintedBitmap(R.drawable.ic_dropoff_point, color, Color.WHITE)
        // A null bitmap from the cache yields a null descriptor, which is passed straight to the
        // marker.
        return bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    override fun updateMarker(model: DropOffPointMarker, existingElement: Marker): Marker? {
        // The icon is always rebuilt, while the position changes only when the model has one.
        existingElement.setIcon(createIcon(model))
        model.latLng?.googleStyleLatLng?.let { latLng ->
            existingElement.setPosition(latLng)
        }
        return existingElement
    }

    override fun add(model: DropOffPointMarker): Marker? {
        // Without a position, no marker is created and null is returned.
        val position = model.latLng.googleStyleLatLng ?: return null
        val options = MarkerOptions()
            .icon(createIcon(model))
            .anchor(ANCHOR_CENTER_X, ANCHOR_CENTER_Y)
            .position(position)
            .zIndex(Z_INDEX_DROPOFF)
        return googleMap.addMarker(options)
    }

    companion object {
        private const val ANCHOR_CENTER_X = 0.5f
        private const val ANCHOR_CENTER_Y = 0.5f
        private const val Z_INDEX_DROPOFF = 3.2f
    }
}
