/*
 * Adds route point markers to a Google Map, using a themed, tinted route point image from the
 * shared tinted-bitmap cache. The icon is chosen only at creation, and updates only move the
 * marker.
 */
package via.rider.features.map.adapters.markers

import androidx.compose.ui.graphics.toArgb

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvevan.design_system.DesignSystemTheme

import hinwech.neumunster.R

import via.rider.features.map.PointMarker
import via.rider.util.TintedBitmapCache

class RoutePointMarkerAdapter(
    private val googleMap: GoogleMap,
    private val bitmapCache: TintedBitmapCache,
) : MarkerAdapter<PointMarker> {
    /**
     * The model is not read: every point gets the same icon, colored by the current theme's label
     * and background colors.
     */
    private fun createIcon(): BitmapDescriptor? {
        val theme = DesignSystemTheme.getInstance().getTheme()
        val backgroundColor = theme.colors.backgroundPrimary
        val labelColor = theme.colors.labelPrimary
        // The cache may return null, in which case the marker uses the map's default icon.
        val bitmap = bitmapCache.getTintedBitmap(
            drawable = R.drawable.route_point,
            tintColor = labelColor.toArgb(),
            colorToKeep = backgroundColor.toArgb()
        )
        return bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    override fun add(model: PointMarker): Marker? {
        // A null map coordinate means no marker is added, and null is returned.
        return model.latLng.googleStyleLatLng?.let {
            googleMap.addMarker(
                MarkerOptions()
                    .icon(createIcon())
                    .anchor(.5f, .5f)
                    .position(it)
                    .zIndex(2f)
            )
        }
    }

    /**
     * Only the position changes, and a null coordinate returns null, leaving the existing marker
     * where it was.
     */
    override fun updateMarker(model: PointMarker, existingElement: Marker): Marker? {
        return model.latLng.googleStyleLatLng?.let {
            existingElement.position = it
            existingElement
        }
    }
}
