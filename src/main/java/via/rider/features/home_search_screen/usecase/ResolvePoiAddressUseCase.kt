/*
 * Resolves an address for a coordinate only when a POI is cached at that exact point, and returns
 * null otherwise. The cached POI's address is used directly when present. Otherwise the address
 * comes from a network lookup, gets the chosen title as its short name, and is tagged as a POI
 * location.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import via.rider.features.poi.repository.PoiRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.LocationSource

class ResolvePoiAddressUseCase @Inject constructor(
      private val poiRepository: PoiRepository,
      private val resolveAddressFromNetworkUseCase: ResolveAddressFromNetworkUseCase,
) {

      suspend fun resolvePoiAddress(
            latLng: ViaLatLng,
            addressType: AddressType,
            poiTitle: String? = null,
      ): ResolvedLocationAddress? {

            val poi = poiRepository.getCachedPoi(latLng) ?: return null

            // Title precedence is a non-blank caller title, then a non-blank cached POI title,
            // else null. For example, poiTitle "  " with POI title "Mall" gives "Mall".
            val title = poiTitle?.takeIf { it.isNotBlank() }
                  ?: poi.title?.takeIf { it.isNotBlank() }

            poi.address?.let { cachedAddress ->
                  return ResolvedLocationAddress(
                        latLng = latLng,
                        address = AddressEntity(cachedAddress, title),
                        locationType = LocationSource.Poi
                  )
            }

            val networkResult = resolveAddressFromNetworkUseCase.resolveAddress(
                  latLng = latLng,
                  addressType = addressType
            ) ?: return null

            // This changes the network result's AddressEntity in place. A null title keeps the
            // short name returned by the network.
            val updatedAddress = networkResult.address.apply {
                  title?.let { shortName = it }
            }

            return networkResult.copy(
                  address = updatedAddress,
                  locationType = LocationSource.Poi
            )
      }
}
