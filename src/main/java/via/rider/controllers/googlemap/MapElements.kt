/*
 * Groups optional polylines and markers, including station and van pickup markers.
 */
package via.rider.controllers.googlemap

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline

data class MapElements (
    val polylines: List<Polyline>? = null,
    val markers: List<Marker>? = null,
    val stationMarkers: List<StationMarker>? = null,
    val vanPickupMarker: Marker? = null
)
