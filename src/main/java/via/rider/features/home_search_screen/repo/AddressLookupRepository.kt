/*
 * Wraps a callback-based reverse-geocoding request in a suspend function. fetchAddressOfLocation
 * builds an AddressOfLocationRequest and hands it two listener objects that hold the coroutine's
 * continuation. It then suspends until one listener resumes it with the response or with the API
 * error as an exception.
 */
package via.rider.features.home_search_screen.repo

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.ViaRiderApplication
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.request.google.AddressOfLocationRequest
import via.rider.frontend.response.geocode.address_of_location.AddressOfLocationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.ClientUtil
import via.rider.util.GooglePlacesManager

class AddressLookupRepository @Inject constructor(
    val accountRepository: via.rider.account.AccountRepository,
    val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    val cityManager: CityManager,
    val clientUtil: ClientUtil
) {

    /**
     * Stored credentials are attached only when the user is not JWT-authenticated; otherwise null
     * is sent. The latLng string is forwarded unchanged.
     */
    suspend fun fetchAddressOfLocation(latLng: String): AddressOfLocationResponse? {
        return suspendCancellableCoroutine { continuation ->
            val request = AddressOfLocationRequest(
                GooglePlacesManager.getInstance(ViaRiderApplication.getInstance2()).sessionToken,
                if (!isUserJwtAuthenticatedUseCase()) (accountRepository.credentials.orElse(
                    null
                )) else null,
                cityManager.getCurrentCityId(),
                clientUtil.getClientDetails(),
                latLng,
                "",
                AddressOfLocationSuccessListener(continuation),
                AddressOfLocationErrorListener(continuation)
            )
            // Sending happens inside the suspend block, so the continuation is already held by
            // both listeners before any callback can fire.
            request.send()
        }
    }

    internal class AddressOfLocationSuccessListener(private val continuation: CancellableContinuation<AddressOfLocationResponse?>) :
        ResponseListener<AddressOfLocationResponse> {
        override fun onResponse(response: AddressOfLocationResponse?) {
            // A null response resumes the caller with null, which the nullable return type allows.
            continuation.resume(response)
        }
    }

    internal class AddressOfLocationErrorListener(private val continuation: CancellableContinuation<AddressOfLocationResponse?>) :
        ErrorListener {
        override fun onErrorResponse(error: APIError?) {
            // The APIError surfaces as an exception thrown from fetchAddressOfLocation at its
            // suspension point.
            continuation.resumeWithException(error!!)
        }
    }
}
