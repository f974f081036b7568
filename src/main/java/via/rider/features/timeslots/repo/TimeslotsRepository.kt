/*
 * Fetches the prescheduled timeslots for a city, pickup, drop-off and tag. It turns a
 * callback-based request into a suspending call: the success callback resumes the caller with the
 * response, and the error callback resumes it by throwing the APIError.
 */
package via.rider.features.timeslots.repo

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.PrescheduledTimeslotsRequest
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.util.ClientUtil

/** The bookable timeslots of one timeslot method (departure/arrival) for a route. */
interface TimeslotsRepository {
    /** Throws the [APIError] of a failed request. */
    suspend fun getTimeslots(cityId: Long, pickUp: ViaLatLng?, dropOff: ViaLatLng?, tag: String): PrescheduledTimeslotsResponse
}

internal class TimeslotsRepositoryImpl(
    private val accountRepository: AccountRepository,
    private val jwtAuthUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val subServiceRepository: SubServiceRepository,
) : TimeslotsRepository {

    /**
     * Suspends until one of the request's callbacks fires. The sub-service filter is a one-item
     * list holding the selected sub-service id, or null when none is selected. Each callback may
     * resume the continuation at most once; a second resume throws IllegalStateException.
     */
    override suspend fun getTimeslots(
        cityId: Long,
        pickUp: ViaLatLng?,
        dropOff: ViaLatLng?,
        tag: String,
    ): PrescheduledTimeslotsResponse = suspendCoroutine { continuation ->
        PrescheduledTimeslotsRequest(
            // Credentials go only with riders not signed in by JWT.
            if (!jwtAuthUseCase.isAuthenticated()) accountRepository.getCredentials().orElse(null) else null,
            cityId,
            clientUtil.getClientDetails(),
            pickUp,
            dropOff,
            tag,
            subServiceRepository.getSelectedSubServiceId()?.let { listOf(it) },
            { response -> continuation.resume(response) },
            { apiError: APIError -> continuation.resumeWithException(apiError) },
        ).send()
    }
}
