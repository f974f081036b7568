/*
 * Wraps callback-based backend requests in suspending calls. Each method builds a request from the
 * optional credentials, the current city id and the client details, sends it, and resumes the
 * coroutine from the success callback or through an error listener that is handed the
 * continuation. credentials() runs on each call, so a change in sign-in state between calls is
 * picked up.
 */
package via.rider.features.im_late.repo

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.im_late.GetRideDetailsResponse
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest
import via.rider.frontend.request.GetCancellationDetailsRequest
import via.rider.frontend.request.GetRideDetailsRequest
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.util.ClientUtil

/** Sends the late rider's requests to the backend; each call suspends until its response or API error. */
class ImLateRepositoryImpl @Inject constructor(
    private val accountRepository: AccountRepository,
    private val jwtAuthUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
) : ImLateRepository {

    /**
     * suspendCoroutine cannot be cancelled, so the caller stays suspended until a callback resumes
     * it. Resuming the same continuation a second time would throw.
     */
    override suspend fun getRide(rideId: Long): GetRideDetailsResponse = suspendCoroutine { continuation ->
        GetRideDetailsRequest(
            credentials(), cityManager.cityId, rideId, clientUtil.getClientDetails(),
            { continuation.resume(it) },
            RideDetailsErrorListener(continuation),
        ).send()
    }

    /**
     * Follows the same pattern as getRide, with the ride's supplier added to the request after the
     * client details.
     */
    override suspend fun getCancelFee(rideSupplier: RideSupplier, rideId: Long): GetCancellationDetailsResponse =
        suspendCoroutine { continuation ->
            GetCancellationDetailsRequest(
                credentials(), cityManager.cityId, rideId, clientUtil.getClientDetails(), rideSupplier,
                { continuation.resume(it) },
                CancellationDetailsErrorListener(continuation),
            ).send()
        }

    /** Cancels only this ride, not the rest of its recurring series; the rider gives no cancellation reason. */
    override suspend fun cancelRide(rideId: Long): CancelPrescheduledRecurringSeriesRideResponse =
        suspendCoroutine { continuation ->
            CancelPrescheduledRecurringSeriesRideRequest(
                credentials(), cityManager.cityId, rideId, false, clientUtil.getClientDetails(), null,
                { continuation.resume(it) },
                CancelRecurringSeriesErrorListener(continuation),
            ).send()
        }

    // Credentials go only with riders not signed in by JWT.
    private fun credentials(): WhoAmI? =
        if (!jwtAuthUseCase.isAuthenticated()) accountRepository.getCredentials().orElse(null) else null
}
