/*
 * Resolves a map point to an address from the service-area polygon that contains it. The polygon's
 * label becomes the address, and its airport flag picks between the Airport and ManualSelection
 * sources. It returns null when the use case finds no polygon.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import via.rider.features.service_area.toServiceAreaLocation
import via.rider.features.service_area.usecase.ServiceAreaUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.LocationSource

class PolygonLocationResolver @Inject constructor(
    private val getManualSelectionPolygonByLocationUseCase: ServiceAreaUseCase
) {
    fun resolvePolygon(latLng: ViaLatLng): ResolvedLocationAddress? {
        // A null result from the use case ends resolution at once, with no partial address.
        val polygonResult = getManualSelectionPolygonByLocationUseCase(toServiceAreaLocation(latLng))
            ?: return null

        // Only the polygon label reaches the address, so no other address fields are filled here.
        return ResolvedLocationAddress(
            latLng = latLng,
            address = AddressEntity(polygonResult.label),
            locationType = if (polygonResult.isAirport) {
                LocationSource.Airport
            } else {
                LocationSource.ManualSelection
            }
        )
    }
}
