/*
 * Turns the address finder's callback lookup into a suspending call that yields a resolved address
 * for a coordinate, or null. It returns null when the device is offline or the lookup fails.
 * Coroutine cancellation is rethrown rather than hidden.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.utils.ConnectivityUtils
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.LocationSource
import via.rider.util.address.finder.AddressFinder
import via.rider.util.address.finder.AddressRequest

class ResolveAddressFromNetworkUseCase @Inject constructor(
      private var application: ViaRiderApplication,
      private var addressFinderManager: AddressFinder,
) {

      /**
       * Connectivity is checked against the application context on each call, not cached.
       */
      private fun isNetworkConnected(): Boolean = ConnectivityUtils.isConnected(application)

      suspend fun resolveAddress(
            latLng: ViaLatLng,
            addressType: AddressType,
      ): ResolvedLocationAddress? {
            // When offline, the finder is never called and the result is null.
            if (!isNetworkConnected()) return null

            val addressEntity = runCatching {
                  // Wraps the callback API: success resumes with the address, and errors resume
                  // through ResolveAddressCallback. runCatching turns a thrown error, other than
                  // cancellation, into a null result.
                  suspendCancellableCoroutine<AddressEntity> { continuation ->
                        addressFinderManager.findAddress(
                              AddressRequest(latLng, addressType),
                              { address -> continuation.resume(address.addressEntity) },
                              ResolveAddressCallback(continuation))
                  }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull() ?: return null

            // The result is tagged NotAvailable because it has no known source; callers such as
            // the POI resolver replace this tag.
            return ResolvedLocationAddress(
                  latLng = latLng,
                  address = addressEntity,
                  locationType = LocationSource.NotAvailable
            )
      }
}
