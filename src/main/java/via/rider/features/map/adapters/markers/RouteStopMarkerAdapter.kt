/*
 * Adds stop markers for a transit line to a Google Map, tinting a stop or edge-station image with
 * the line's color through the shared tinted-bitmap cache. Updates re-tint the icon and move the
 * marker when a coordinate is present.
 */
package via.rider.features.map.adapters.markers

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import hinwech.neumunster.R

import via.rider.features.map.PublicTransportationStopMarker
import via.rider.util.TintedBitmapCache

class RouteStopMarkerAdapter(
    private val googleMap: GoogleMap,
    private val bitmapCache: TintedBitmapCache,
) : MarkerAdapter<PublicTransportationStopMarker> {
    private fun createIcon(model: PublicTransportationStopMarker): BitmapDescriptor? {
        // Edge stations use a separate drawable from ordinary stops.
        val resourceId = if (model.isEdgeStation) R.drawable.ic_line_edge else R.drawable.ic_line_stop
        // White areas keep their color and the rest takes the line color. A null result from the
        // cache gives the map's default icon.
        val bitmap = bitmapCache.getTintedBitmap(
            drawable = resourceId,
            tintColor = model.color,
            colorToKeep = android.graphics.Color.WHITE
        )
        return bitmap?.let { BitmapDescriptorFactory.fromBitmap(it) }
    }

    /**
     * If the coordinate is null, no marker is created and null is returned.
     */
    override fun add(model: PublicTransportationStopMarker): Marker? {
        return model.latLng.googleStyleLatLng?.let {
            googleMap.addMarker(
                MarkerOptions()
                    .icon(createIcon(model))
                    .anchor(.5f, .5f)
                    .position(it)
                    .zIndex(2f)
            )
        }
    }

    override fun updateMarker(
        model: PublicTransportationStopMarker,
        existingElement: Marker
    ): Marker? {
        // Unlike add, a missing coordinate here still returns the marker, with its icon refreshed
        // and its old position kept.
        with(existingElement) {
            setIcon(createIcon(model))
            model.latLng?.googleStyleLatLng?.let {
                position = it
            }
        }
        return existingElement
    }
}
