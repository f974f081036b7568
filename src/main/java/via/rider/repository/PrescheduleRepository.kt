/*
 * Fetches a trip's prescheduling data from the server: the timeslot methods that apply between two
 * points, and the timeslots for a given method. Both callback methods build a request from the
 * credentials below, the current city id and the client details (plus the resolved sub-services
 * for timeslots), send it, and report through the listeners. loadTimeslots wraps the timeslots
 * call in a suspending form and runs it once per method of the booking step, in parallel.
 */
package via.rider.repository

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.booking_flow.usecases.ScheduleRideStepMetadata
import via.rider.features.city.CityManager
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest
import via.rider.frontend.request.PrescheduledTimeslotsRequest
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.util.ClientUtil

/** The prescheduling timeslots of a trip from the server: which timeslot methods apply, and the slots of each. */
class PrescheduleRepository @Inject constructor(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val resolveSubServicesUseCase: ResolveSubServicesUseCase
) {
    /**
     * Null when the rider is signed in by JWT, so stored credentials are sent only otherwise; also
     * null when none are stored.
     */
    private val credentials: WhoAmI?
        get() = if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(null)

    fun requestTimeslots(
        origin: ViaLatLng?,
        destination: ViaLatLng?,
        timeslotMethod: String?,
        responseListener: ResponseListener<PrescheduledTimeslotsResponse>,
        errorListener: ErrorListener
    ) {
        PrescheduledTimeslotsRequest(
            credentials, cityManager.cityId, clientUtil.details, origin, destination, timeslotMethod,
            resolveSubServicesUseCase.resolveSubServices(), responseListener, errorListener
        ).send()
    }

    fun requestTimeslotsMethods(
        origin: ViaLatLng,
        destination: ViaLatLng,
        responseListener: ResponseListener<PrescheduledTimeslotsMethodsResponse>,
        errorListener: ErrorListener
    ) {
        GetPrescheduledTimeslotsMethodsRequest(
            credentials, cityManager.cityId, clientUtil.details, origin, destination, responseListener, errorListener
        ).send()
    }

    /**
     * The timeslots of each method the step supports (one request per method, in parallel; a single request
     * without a method when it lists none). Methods whose request fails are left out.
     */
    suspend fun loadTimeslots(stepMetaData: ScheduleRideStepMetadata): List<PrescheduledTimeslotsResponse> = coroutineScope {
        // A missing or empty method list becomes a single null entry, so one request goes out
        // without a method; for example ["departure", "arrival"] gives two requests and null gives
        // one.
        val methods = stepMetaData.timeslotMethods.supportedTimeslotsMethods.orEmpty().ifEmpty { listOf(null) }
        // Each request runs in its own async child of coroutineScope, so the function returns only
        // after all finish; awaitAll keeps the order of the methods, and filterNotNull removes the
        // failed ones.
        methods.map { method ->
            async { requestTimeslots(stepMetaData.origin, stepMetaData.destination, method) }
        }.awaitAll().filterNotNull()
    }

    private suspend fun requestTimeslots(origin: ViaLatLng?, destination: ViaLatLng?, method: String?): PrescheduledTimeslotsResponse? =
        suspendCancellableCoroutine { continuation ->
            requestTimeslots(origin, destination, method, { continuation.resume(it) }) { error ->
                logger.warning("Timeslots request failed for method $method", error)
                // Failure resumes with null instead of throwing, so one failed method does not
                // cancel its sibling requests in loadTimeslots.
                continuation.resume(null)
            }
        }

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(PrescheduleRepository::class.java)
    }
}
