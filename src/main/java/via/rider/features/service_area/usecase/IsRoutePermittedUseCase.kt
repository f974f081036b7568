package via.rider.features.service_area.usecase

import java.util.function.Consumer
import javax.inject.Inject
import via.rider.features.polygons.DestinationPolygonsUseCase
import via.rider.features.polygons.PolygonGeometry
import via.rider.features.polygons.PolygonSelector
import via.rider.features.service_area.toServiceAreaLocation
import via.rider.frontend.entity.location.ViaLatLng

/** Checks locations and routes against the polygons of the current city. */
class IsRoutePermittedUseCase @Inject constructor(
    private val getCityServiceAreaUseCase: GetCityServiceAreaUseCase,
    private val polygonSelector: PolygonSelector,
    private val destinationPolygonsUseCase: DestinationPolygonsUseCase,
) {
    private val geometry = PolygonGeometry()

    /**
     * The origin must lie in a polygon of the city and, when a destination is given, the destination in a
     * polygon the origin's polygons lead to. Without polygons of the city every route is permitted.
     */
    suspend fun isRoutePermitted(origin: ViaLatLng?, destination: ViaLatLng? = null): Boolean {
        val serviceArea = getCityServiceAreaUseCase() ?: return true
        if (serviceArea.cityPolygons.isEmpty()) return true
        val originPolygons = origin?.let { polygonSelector.findNearestPolygon(toServiceAreaLocation(it), serviceArea) }.orEmpty()
        if (originPolygons.isEmpty()) return false
        val point = destination?.let(::toServiceAreaLocation) ?: return true
        return destinationPolygonsUseCase.getDestinationPolygons(originPolygons, serviceArea.cityPolygons)
            .any { geometry.isPointInPolygon(point, it) }
    }

    suspend fun isLocationPermitted(location: ViaLatLng?): Boolean = isRoutePermitted(location)

    suspend fun isRoutePermittedFromLocationToLocation(location: ViaLatLng?): Boolean = isRoutePermitted(location)

    suspend operator fun invoke(origin: ViaLatLng?, destination: ViaLatLng?, onResponse: Consumer<Boolean>) =
        onResponse.accept(isRoutePermitted(origin, destination))
}
