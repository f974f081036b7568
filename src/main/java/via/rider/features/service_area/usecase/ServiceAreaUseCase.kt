package via.rider.features.service_area.usecase

import javax.inject.Inject

import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.model.ServicePolygon

/**
 * Finds the manual-selection polygon (a whitelisted place such as an airport) that contains a
 * point. Null when the point lies in no polygon, or only in an ordinary service polygon.
 */
class ServiceAreaUseCase @Inject constructor(
    private val getPolygonByLocationUseCase: GetPolygonByLocationUseCase,
) {
    operator fun invoke(location: GeoPoint): ServicePolygon? =
        getPolygonByLocationUseCase.getPolygon(location, shouldSearchOnClosest = false)
            ?.takeIf { it.isManualWhitelistSelection }
}
