/*
 * Adds the van marker to the map and, on updates, moves the existing marker instead of re-creating
 * it.
 */
package via.rider.features.map.adapters.markers

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.configurations.CustomIcon
import via.rider.features.van_route.model.VanMarker
import via.rider.util.MapIconUtil

/** Draws the van at its place, centred on it, with the icon the zoom's marker sizes reckon with (CustomIcon.VAN_MARKER). */
class VanMarkerAdapter(private val context: Context, private val googleMap: GoogleMap) : MarkerAdapter<VanMarker> {
    /**
     * Anchor 0.5, 0.5 puts the icon's centre, not its bottom edge, on the van's position. The
     * result is null when addMarker returns null.
     */
    override fun add(model: VanMarker): Marker? = googleMap.addMarker(
        MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(MapIconUtil.createBitmap(context, CustomIcon.VAN_MARKER.defaultRes)))
            .anchor(0.5f, 0.5f)
            .position(model.latLng.googleStyleLatLng)
    )

    /**
     * Only the position changes; the icon and anchor stay as add set them, so a different icon
     * needs a new marker.
     */
    override fun updateMarker(model: VanMarker, existingElement: Marker): Marker =
        existingElement.apply { position = model.latLng.googleStyleLatLng }
}
