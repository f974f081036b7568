/*
 * Draws van route stops on a Google map as blue-dot markers and keeps each marker in step with its
 * stop model. add places a new marker at the stop's coordinate, and update moves an existing
 * marker when the stop's position changes. Matching and removal are passed straight to the
 * MarkerAdapter interface's default behaviour.
 */
package via.rider.features.map.adapters.markers

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import hinwech.neumunster.R
import via.rider.features.map.MapMarker
import via.rider.features.van_route.model.VanRouteStopMarker
import via.rider.util.MapIconUtil

class VanRouteMarkerAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : MarkerAdapter<VanRouteStopMarker> {

    /**
     * A new bitmap is decoded from the blue_dot drawable on every call, so each added marker
     * builds its own icon.
     */
    private fun createBlueDotIcon(): BitmapDescriptor {
        val blueDotBitmap = MapIconUtil.createBitmap(context, R.drawable.blue_dot)
        return BitmapDescriptorFactory.fromBitmap(blueDotBitmap)
    }

    override fun removeMarker(
        marker: Marker,
        mapMarker: MapMarker,
    ) {
        super.removeMarker(marker, mapMarker)
    }

    override fun add(model: VanRouteStopMarker): Marker? {
        // Anchor (0.5, 1) puts the bottom centre of the dot on the stop coordinate. A z-index of 2
        // draws it above the polylines in this package that use 0 or 1. addMarker's nullable
        // result is returned unchanged.
        return googleMap.addMarker(
            MarkerOptions()
                .icon(createBlueDotIcon())
                .anchor(0.5f, 1f)
                .position(model.latLng.googleStyleLatLng)
                .zIndex(2f),
        )
    }

    override fun matches(
        model: VanRouteStopMarker,
        marker: Marker,
    ): Boolean {
        return super.matches(model, marker)
    }

    override fun update(
        model: VanRouteStopMarker,
        existingElement: Marker,
    ): Marker {
        // Only the position is refreshed. The icon, anchor and z-index set in add stay as they
        // were.
        existingElement.position = model.latLng.googleStyleLatLng

        return existingElement
    }
}
