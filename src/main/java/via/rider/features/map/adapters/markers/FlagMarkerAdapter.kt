/*
 * Shows the final destination as a flag marker. createFlagIcon renders the flag drawable tinted
 * with the current design-system base black on every call. add places a new marker whose bottom
 * center sits on the destination. updateMarker reuses an existing marker, replacing its icon and
 * moving it when a position is known. At z-index 9 it draws above the POI markers and the drop-off
 * marker.
 */
package via.rider.features.map.adapters.markers

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.toArgb
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R
import via.rider.features.map.FinalDestinationMarker
import via.rider.features.map.ui.markers.DrawableBitmapRenderer

@StabilityInferred(parameters = 0)
class FlagMarkerAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : MarkerAdapter<FinalDestinationMarker> {

    private fun createFlagIcon(): BitmapDescriptor {
        // Theme colors are looked up for this context on each call, so every add and update uses
        // the theme current at that moment.
        val themeColors = DesignSystemTheme.getInstance().colors(context)
        val renderer = DrawableBitmapRenderer(
            context,
            R.drawable.ic_plex_flag,
            themeColors.baseBlack.toArgb(),
        )
        // The renderer must produce a bitmap, since a null one throws here.
        return BitmapDescriptorFactory.fromBitmap(renderer.bitmap!!)
    }

    override fun updateMarker(model: FinalDestinationMarker, existingElement: Marker): Marker {
        existingElement.setIcon(createFlagIcon())
        model.latLng.googleStyleLatLng?.let { position ->
            existingElement.setPosition(position)
        }
        return existingElement
    }

    override fun add(model: FinalDestinationMarker): Marker? {
        // Returns null instead of adding a marker when the destination has no position.
        val position = model.latLng.googleStyleLatLng ?: return null
        val options = MarkerOptions()
            .icon(createFlagIcon())
            .anchor(ANCHOR_CENTER_X, ANCHOR_BOTTOM_Y)
            .position(position)
            .zIndex(Z_INDEX_FLAG)
        return googleMap.addMarker(options)
    }

    companion object {
        private const val ANCHOR_CENTER_X = 0.5f
        /**
         * A bottom anchor of 1 puts the foot of the flag on the coordinate rather than its middle.
         */
        private const val ANCHOR_BOTTOM_Y = 1f
        private const val Z_INDEX_FLAG = 9f
    }
}
