package via.rider.uimodel

import androidx.annotation.ColorRes
import hinwech.neumunster.R
import via.rider.features.polygons.GeoPoint
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.statemachine.payload.InZoneStatus

/**
 * What the map draws for the service area: the world shade with the service polygons cut out of it, the holes
 * of permitted destinations, the outlines, and the colours of the current zone status.
 */
data class PolygonUiModel(
    val worldBounds: List<List<GeoPoint>>,
    val polygons: List<List<GeoPoint>>,
    val polylines: List<ServicePolyline>,
    val overhangingPolygons: List<List<GeoPoint>> = emptyList(),
    val holes: List<List<GeoPoint>> = emptyList(),
    val excludedPolygons: List<List<GeoPoint>> = emptyList(),
    @ColorRes val fillColor: Int = R.color.colorDimMap,
    @ColorRes val borderColor: Int = R.color.dim_map_border_color,
    val inZoneStatus: InZoneStatus? = null,
    val showPolygons: Boolean = true,
)
