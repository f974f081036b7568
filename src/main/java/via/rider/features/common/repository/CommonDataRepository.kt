/*
 * Fetches a city's feature toggles with a callback request. The suspending overload wraps the
 * callback one, so both paths build the same request.
 */
package via.rider.features.common.repository

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.RiderFrontendConsts
import via.rider.frontend.request.GetFeatureTogglesRequest
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.ClientUtil

/** Fetches the feature toggles of a city. */
class CommonDataRepository(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
) {
    /**
     * The default city id is read from the city manager on each call. It is Long.MIN_VALUE while
     * no city is stored.
     */
    fun getFeatureToggles(
        successListener: ResponseListener<FeatureTogglesResponse>,
        errorListener: ErrorListener,
        cityId: Long = cityManager.getCityId(),
    ) {
        // Account credentials are only sent when the user isn't JWT-authenticated, and they are
        // null when the account has none.
        GetFeatureTogglesRequest(
            if (isUserJwtAuthenticatedUseCase.invoke()) null else accountRepository.getCredentials().orElse(null),
            cityId,
            clientUtil.getClientDetails(),
            RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
            successListener,
            errorListener,
        ).send()
    }

    /**
     * The response only resumes the coroutine while it is still active, so a response after
     * cancellation is dropped. Errors are handed to FeatureTogglesErrorListener together with the
     * same continuation.
     */
    suspend fun getFeatureToggles(cityId: Long): FeatureTogglesResponse = suspendCancellableCoroutine { continuation ->
        getFeatureToggles(
            successListener = { response -> if (continuation.isActive) continuation.resume(response) },
            errorListener = FeatureTogglesErrorListener(continuation),
            cityId = cityId,
        )
    }
}
