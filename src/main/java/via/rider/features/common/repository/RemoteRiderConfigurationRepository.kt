/*
 * Sends a rider-configuration request to the server and hands its result to caller-supplied
 * listeners, either callback-style through fetchConfig or as a suspending call through
 * awaitConfig. fetchConfig resolves the sub-services and city, builds a RiderConfigurationRequest
 * and sends it at once. The request's success and error lambdas go through onConfigReceived and
 * onConfigError, which log and then forward to the optional listeners. awaitConfig wraps
 * fetchConfig in a cancellable coroutine and binds both listeners to that continuation.
 */
package via.rider.features.common.repository

import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.subservices.module.SubServiceProvider
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.request.RiderConfigurationRequest
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.util.ClientUtil

class RemoteRiderConfigurationRepository(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityRepository: CityManager,
    private val clientUtil: ClientUtil
) {

    private val logger = ViaLogger.getLogger(RemoteRiderConfigurationRepository::class.java)

    companion object {
        // Reads the sub-service list from the use case behind SubServiceProvider's locator; used
        // only when the caller supplies no list.
        private fun defaultSubServices(): List<String> {
            val dependency = SubServiceProvider.locator.getDependency()
            val useCase = dependency.subServiceUseCase
            return useCase.resolveSubServices()
        }
    }

    /**
     * Both listeners may be null; the request is still sent and its outcome is only logged. The
     * cityId default is read from the city repository at each call.
     */
    fun fetchConfig(
        responseListener: ResponseListener<GetRiderConfigurationResponse>? = null,
        errorListener: ErrorListener? = null,
        useRetryPolicy: Boolean,
        cityId: Long = cityRepository.getCityId(),
        subServiceForConfiguration: List<String>? = null
    ) {
        // Only a null list falls back to the defaults; an empty list is sent as it is.
        val subServices = subServiceForConfiguration ?: defaultSubServices()
        logger.info("RemoteRiderConfigurationRepository - fetching fresh config from server")

        val whoAmI: WhoAmI?
        val accountReq = accountRepository.credentials
        // whoAmI serves only the log line below, so with no stored credentials the logged id is
        // null.
        whoAmI = if (accountReq.isPresent) {
            accountReq.get()
        } else {
            null
        }

        logger.info("RemoteRiderConfigurationRepository - sending request for user ${whoAmI?.id}")

        RiderConfigurationRequest(
            if (!isUserJwtAuthenticatedUseCase.invoke()) {
                // Credentials are only sent when the user isn't JWT-authenticated
                accountRepository.credentials.orElse(null)
            } else null,
            cityId,
            clientUtil.getClientDetails(),
            subServices,
            { response -> onConfigReceived(responseListener, response) },
            { error -> onConfigError(errorListener, error) },
            useRetryPolicy
        ).send()
    }

    /**
     * Suspends until ConfigResponseListener or ConfigErrorListener resumes the continuation, so an
     * API error is thrown from here. The retry policy is off, and a null cityId falls back to the
     * current city when the block runs.
     */
    suspend fun awaitConfig(cityId: Long?): GetRiderConfigurationResponse {
        return suspendCancellableCoroutine { continuation ->
            val resolvedCityId = cityId ?: cityRepository.getCityId()
            this@RemoteRiderConfigurationRepository.fetchConfig(
                responseListener = ConfigResponseListener(continuation),
                errorListener = ConfigErrorListener(continuation),
                useRetryPolicy = false,
                cityId = resolvedCityId
            )
        }
    }

    private fun onConfigReceived(listener: ResponseListener<GetRiderConfigurationResponse>?,
                                 response: GetRiderConfigurationResponse) {
        logger.info("RemoteRiderConfigurationRepository - received fresh config from server")
        listener?.onResponse(response)
    }

    /**
     * Logs even when no listener was passed; the error, possibly null, is forwarded unchanged.
     */
    private fun onConfigError(listener: ErrorListener?, error: APIError?) {
        logger.warning("RemoteRiderConfigurationRepository - failed to fetch config", error)
        listener?.onErrorResponse(error)
    }
}
