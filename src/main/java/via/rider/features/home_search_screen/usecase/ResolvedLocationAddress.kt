/*
 * Holds one resolved point: its coordinates, its display address and the source it came from.
 */
package via.rider.features.home_search_screen.usecase

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.LocationSource

data class ResolvedLocationAddress(
    val latLng: ViaLatLng,
    val address: AddressEntity,
    val locationType: LocationSource
)
