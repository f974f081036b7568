package via.rider.features.service_area.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.model.ServicePolygon
import via.rider.uimodel.PolygonUiModel

/**
 * The polygon state shared by the map and the service-area use cases: the loaded service area, the
 * polygons drawn on the map and the zones that permit or block a destination.
 */
interface PolygonsUpdateDelegate {
    val uiModelState: MutableStateFlow<PolygonUiModel?>
    val serviceAreaFlow: MutableStateFlow<ServiceArea?>

    /** Polygons where rides are served. */
    var servicePolygons: List<ServicePolygon>

    /** Polygons drawn over the service area. */
    var overlayPolygons: List<ServicePolygon>

    /** Areas a destination may be in, for the current origin. */
    var permittedAreas: List<ServicePolygon>

    /** Zones a destination may not be in, for the current origin. */
    var serviceZonePolygons: List<ServicePolygon>

    /** Rings of the polygons allowed for each set of sub-service ids. */
    fun getPolygonsBySubservice(): Map<Set<Int>, List<List<GeoPoint>>>

    val allowedDestinationsByIdCache: Map<Set<Int>, List<List<GeoPoint>>> get() = getPolygonsBySubservice()

    val polygons: List<ServicePolygon> get() = servicePolygons

    fun polygonsState(): MutableStateFlow<ServiceArea?> = serviceAreaFlow

    fun getServiceArea(): MutableStateFlow<ServiceArea?> = serviceAreaFlow

    fun getServiceAreaState(): MutableStateFlow<ServiceArea?> = serviceAreaFlow
}
