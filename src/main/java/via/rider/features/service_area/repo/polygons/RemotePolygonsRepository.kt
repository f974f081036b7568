/*
 * Wraps the callback-based polygons request in a suspending call. The public overloads differ only
 * in how the ids are passed, and in whether errors are thrown or returned as a Result.
 */
package via.rider.features.service_area.repo.polygons

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.request.GetPolygonsRequest
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.util.ClientUtil

/** Asks the server for the service area polygons of the current city. */
class RemotePolygonsRepository @Inject constructor(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
) {
    /** The polygons of one sub-service, or of all when the id is null; throws the server's error. */
    suspend fun getPolygons(subServiceId: String?): ServiceAreaResponse = request(listOfNotNull(subServiceId))

    /**
     * Null ids are dropped first, so a list of only nulls asks for every sub-service.
     */
    suspend fun getPolygons(subServiceIds: List<String?>): Result<ServiceAreaResponse> = fetchPolygons(subServiceIds.filterNotNull())

    /**
     * runCatching also catches CancellationException, so a cancelled fetch comes back as a failed
     * Result instead of being rethrown.
     */
    suspend fun fetchPolygons(subServiceIds: List<String>): Result<ServiceAreaResponse> = runCatching { request(subServiceIds) }

    /**
     * An empty id list is sent as null, meaning no filter, and credentials go along only without
     * JWT authentication. Both callbacks check isActive, so a reply that arrives after
     * cancellation is ignored.
     */
    private suspend fun request(subServiceIds: List<String>): ServiceAreaResponse = suspendCancellableCoroutine { continuation ->
        GetPolygonsRequest(
            if (isUserJwtAuthenticatedUseCase.invoke()) null else accountRepository.getCredentials().orElse(null),
            cityManager.getCityId(),
            clientUtil.getClientDetails(),
            subServiceIds.ifEmpty { null },
            { response -> if (continuation.isActive) continuation.resume(response) },
            { error -> if (continuation.isActive) continuation.resumeWithException(error) },
        ).send()
    }
}
