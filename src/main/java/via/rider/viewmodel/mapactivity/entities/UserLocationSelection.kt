/*
 * Bundles one location the rider picked: coordinates, optional address and type, how it was
 * chosen, approval status and zone resolution, if any.
 */
package via.rider.viewmodel.mapactivity.entities

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.LocationType
import via.rider.model.SelectionOption

data class UserLocationSelection(
  val latLng: ViaLatLng,
  val address: AddressEntity?,
  val source: SelectionOption,
  val locationType: LocationType?,
  val isLocationPendingApproval: Boolean,
  val locationResolution: LocationResolution?,
)
