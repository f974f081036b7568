package via.rider.controllers.googlemap

import com.google.android.gms.maps.model.Marker

/**
 * A stop drawn on a line route. The current stop and the two edge stations stay visible when the
 * other stations are hidden.
 */
data class StationMarker(
    val marker: Marker?,
    val isCurrentStop: Boolean,
    val isEdge: Boolean,
)
