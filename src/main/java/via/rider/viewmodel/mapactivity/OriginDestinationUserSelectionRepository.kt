package via.rider.viewmodel.mapactivity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * The rider's origin and destination choices, read-only: each as a snapshot and as flows of the
 * whole selection, its location and its address.
 */
interface OriginDestinationUserSelectionRepository {
    fun getOriginSelectionFlow(): StateFlow<UserLocationSelection?>
    fun getOriginLocationFlow(): Flow<ViaLatLng?>
    fun getOriginSelection(): UserLocationSelection?
    fun getOriginAddressFlow(): Flow<AddressEntity?>
    fun getDestinationSelectionFlow(): StateFlow<UserLocationSelection?>
    fun getDestinationLocationFlow(): Flow<ViaLatLng?>
    fun getDestinationSelection(): UserLocationSelection?
    fun getDestinationAddressFlow(): Flow<AddressEntity?>
}
