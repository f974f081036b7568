/*
 * Ties a map model to the Google Maps objects drawn for it: a marker, a polyline, or several
 * polylines forming an arc, each variant taking its id from the model.
 */
package via.rider.components.components

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import via.rider.features.map.Identifiable
import via.rider.features.map.MapMarker
import via.rider.features.map.MapPath
import via.rider.features.map.RouteSegment

/**
 * Sealed, so a when over these three variants needs no else branch.
 */
sealed interface MapElement {
    val model: Identifiable
    val id: String

    data class GoogleMapMarker(
        override val model: MapMarker,
        val marker: Marker,
    ) : MapElement {
        override val id = model.id
    }

    data class GoogleMapPolyline(
        override val model: MapPath,
        val polyline: Polyline,
    ) : MapElement {
        override val id = model.id
    }

    data class GoogleMapArc(
        override val model: RouteSegment,
        val arc: List<Polyline>
    ) : MapElement {
        override val id = model.id
    }
}
