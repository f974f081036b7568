package via.rider.features.common.usecase

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import via.rider.features.city.CityManager
import via.rider.features.common.repository.RemoteRiderConfigurationRepository
import via.rider.features.subservices.module.SubServiceProvider
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalRiderConfigurationRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds one cached response shared by every call on this instance, so a fetch through any path can
 * satisfy a later executeWithListeners call with the same city and sub-services.
 */
@Singleton
class GetRiderConfigurationUseCase @Inject constructor(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val remoteRiderConfigurationRepository: RemoteRiderConfigurationRepository,
    private val cityRepository: CityManager,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later executeAsync calls
     * still run.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Executes the configuration fetch operation asynchronously using Kotlin Coroutines.
     */
    fun executeAsync(forceDownload: Boolean = false, cityId: Long? = null) {
        logger.info("GetRiderConfigurationUseCase executeAsync called with forceDownload: $forceDownload")
        scope.launch {
            try {
                fetchConfiguration(forceDownload, cityId).getOrThrow()
                logger.info("GetRiderConfigurationUseCase executeAsync completed successfully")
            } catch (e: Exception) {
                logger.warning("GetRiderConfigurationUseCase executeAsync failed", e)
            }
        }
    }

    /**
     * Fetches the configuration using Kotlin Coroutines and returns a Result.
     *
     * @param forceDownload If true, forces fetching from the server even if a cached config exists.
     * @param cityId Optional city ID to fetch configuration for; the current city is used for the cache key when null.
     * @return A successful Result once the configuration was fetched and stored, or a failed Result holding the error.
     */
    suspend fun fetchConfiguration(
        forceDownload: Boolean = false,
        cityId: Long? = null
    ): Result<Unit> {
        logger.info("GetRiderConfigurationUseCase started with forceDownload: $forceDownload")

        return try {
            logger.info("GetRiderConfigurationUseCase running")

            // A null cityId is passed through as is; the current city is looked up only to build
            // the cache key.
            val response = remoteRiderConfigurationRepository.awaitConfig(cityId)
            localRiderConfigurationRepository.save(response)
            // Storing under the current city when cityId is null lets executeWithListeners, which
            // defaults to the current city, reuse this response.
            cache.store(
                LastFetchedRemoteConfigKey(cityId ?: cityRepository.getCurrentCityId(), getSubServices()),
                response
            )
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Only an APIError carried as the cause counts; an APIError thrown directly does not
            // trigger onAllRetriesFailed.
            val apiError = e.cause as? APIError
            if (apiError?.isFinishedRetries == true) {
                localRiderConfigurationRepository.onAllRetriesFailed()
            }
            Result.failure(e)
        }
    }

    private val logger = ViaLogger.getLogger(GetRiderConfigurationUseCase::class.java)

    /**
     * Executes the configuration fetch operation.
     * If force download is true, fetches from the server; otherwise, may use a cached configuration.
     *
     * @param forceDownload If true, forces fetching from the server even if a cached config exists.
     * @param responseListener Listener to handle successful configuration responses.
     * @param errorListener Listener to handle fetch failures.
     * @param useRetryPolicy If true, enables retry policy for the fetch operation.
     */
    fun execute(
        forceDownload: Boolean,
        responseListener: ResponseListener<GetRiderConfigurationResponse>?,
        errorListener: ErrorListener?,
        useRetryPolicy: Boolean
    ) {
        // Omitting cityId makes the default read the current city at the moment of this call, not
        // when the use case was built.
        executeWithListeners(
            forceDownload = forceDownload,
            responseListener = responseListener,
            errorListener = errorListener,
            useRetryPolicy = useRetryPolicy,
            subServiceForConfiguration = null
        )
    }

    /**
     * Executes the configuration fetch operation for a specific city.
     *
     * @param forceDownload If true, forces fetching from the server even if a cached config exists.
     * @param responseListener Listener to handle successful configuration responses.
     * @param errorListener Listener to handle fetch failures.
     * @param useRetryPolicy If true, enables retry policy for the fetch operation.
     * @param cityId The city ID for which to fetch the configuration.
     */
    fun executeForCity(
        forceDownload: Boolean,
        responseListener: ResponseListener<GetRiderConfigurationResponse>?,
        errorListener: ErrorListener?,
        useRetryPolicy: Boolean,
        cityId: Long
    ) {
        executeWithListeners(
            forceDownload = forceDownload,
            responseListener = responseListener,
            errorListener = errorListener,
            useRetryPolicy = useRetryPolicy,
            cityId = cityId,
            subServiceForConfiguration = null
        )
    }

    /**
     * Returns the cached configuration for the city and sub-services unless a download is forced
     * or nothing is cached; otherwise fetches it from the server, caches and saves it.
     *
     * @param forceDownload Whether to bypass cache and fetch from server.
     * @param responseListener Optional response callback.
     * @param errorListener Optional error callback.
     * @param useRetryPolicy Whether to enable retry mechanism.
     * @param cityId City ID to fetch config for. Defaults to current city.
     * @param subServiceForConfiguration Optional list of sub-services; if null, sub-services are fetched via provider.
     */

    fun executeWithListeners(
        forceDownload: Boolean = false,
        responseListener: ResponseListener<GetRiderConfigurationResponse>? = null,
        errorListener: ErrorListener? = null,
        useRetryPolicy: Boolean = true,
        cityId: Long = cityRepository.getCurrentCityId(),
        subServiceForConfiguration: List<String>? = null
    ) {
        // Sub-services are read again on every call, so a changed selection gives a new key and
        // misses the cache.
        val subServices = subServiceForConfiguration ?: getSubServices()
        val cacheKey = LastFetchedRemoteConfigKey(cityId, subServices)
        // The cache keeps a single entry, so alternating between two cities misses every time.
        val cached = cache.load(cacheKey)

        // A forced download skips only the read; its result still replaces the cached entry.
        if (!forceDownload && cached != null) {
            logger.info("GetRiderConfigurationUseCase - using cached config")
            responseListener?.onResponse(cached)
            return
        }

        logger.info("GetRiderConfigurationUseCase - fetching from server (forceDownload: $forceDownload)")

        remoteRiderConfigurationRepository.fetchConfig(
            { response ->
                // Cache and persist config
                cache.store(cacheKey, response)
                // Only a non-null response is persisted, so a null leaves the saved configuration
                // untouched.
                response?.let { localRiderConfigurationRepository.save(it) }
                responseListener?.onResponse(response)
            },
            { error ->
                val apiError = error.cause as? APIError
                if (apiError?.isFinishedRetries == true) {
                    localRiderConfigurationRepository.onAllRetriesFailed()
                }
                errorListener?.onErrorResponse(error)
            },
            useRetryPolicy,
            cityId,
            subServices
        )
    }

    companion object {
        /**
         * Sub-services used when callers do not pass sub services explicitly.
         */
        private fun getSubServices(): List<String> {
            return SubServiceProvider.getInstance().subServiceUseCase.execute()
        }
    }

    /**
     * Read only from methods, so its place after the other properties does not affect
     * initialization.
     */
    private val cache = RiderConfigCache()
}
