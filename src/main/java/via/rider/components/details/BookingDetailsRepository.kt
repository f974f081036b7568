package via.rider.components.details

import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.frontend.request.GetTravelReasonsRequest
import via.rider.frontend.response.TravelReasonResponse
import via.rider.util.ClientUtil

/**
 * Loads the travel reasons the booking-details step offers, for the current city. A failed request
 * throws its APIError (see [ContinuationErrorListener]).
 */
class BookingDetailsRepository @Inject constructor(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
) {
    suspend fun getTravelReasonsResponse(): TravelReasonResponse? = suspendCancellableCoroutine { continuation ->
        GetTravelReasonsRequest(
            // Credentials are only sent when the user isn't JWT-authenticated
            if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(null),
            cityManager.getCurrentCityId(),
            clientUtil.getClientDetails(),
            { response -> continuation.resume(response) },
            ContinuationErrorListener(continuation),
        ).send()
    }

    /** The offered reasons; null when the city offers none, so the step asks for no reason. */
    suspend fun getTravelReasons(): List<TravelReasonDetails>? =
        getTravelReasonsResponse()?.travelReasonDetailsList?.takeIf { it.isNotEmpty() }
}
