/*
 * Serves a response from a persisted store when it is usable and goes to the network otherwise.
 * get chooses the source, and the subclass supplies getFromNetwork using a RequestBuilder.
 * saveToCache lets subclasses write the store. Results are published through responseFlow and its
 * LiveData, and errors through apiErrorFlow.
 */
package via.rider.frontend.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.frontend.network.NetworkResult
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.repository.PersistentResponseRepository

abstract class CachedNetworkRepository<Request, Response>(
        private val localRepository: PersistentResponseRepository<Response?>
) {
    val logger = ViaLogger.getLogger(CachedNetworkRepository::class.java)
    /**
     * This flow is seeded with whatever is stored at construction. cache is a getter over
     * localRepository, which is already set, so declaring it below is harmless.
     */
    val responseFlow = MutableStateFlow(cache)
    val responseLiveData: LiveData<Response?> = responseFlow.asLiveData()

    val apiErrorFlow = MutableStateFlow<APIError?>(null)
    val apiErrorLiveData: LiveData<APIError?> = apiErrorFlow.asLiveData()

    val fromCache: Response? get() = localRepository.getResponse()

    val cache: Response?
        get() {
            return localRepository.getResponse()
        }

    fun drop() {
        localRepository.reset()
    }

    /**
     * A forced refresh, an empty store or an expired store each go to the network. Only a present,
     * unexpired entry is emitted and returned as Success.
     */
    suspend fun get(
            fromNetwork: Boolean,
            retryPolicy: RetryPolicy? = null,
            failureInvestigation: RequestFailureInvestigation? = null,
            requestBuilder: RequestBuilder<Request, Response>,
    ): NetworkResult<Response?> = if (fromNetwork
            || cache == null // if there is no cache
            || localRepository.isResponseExpired() // or if the cache is expired
    ) {
        getFromNetwork(requestBuilder, retryPolicy, failureInvestigation)
    } else {
        responseFlow.emit(cache)
        NetworkResult.Success(cache!!)
    }

    protected fun saveToCache(response: Response?) {
        localRepository.setResponse(response)
    }

    protected abstract suspend fun getFromNetwork(
            requestBuilder: RequestBuilder<Request, Response>,
            retryPolicy: RetryPolicy?,
            failureInvestigation: RequestFailureInvestigation?,
    ): NetworkResult<Response?>

    /**
     * The builder receives the listeners the network path will call back, which keeps request
     * construction separate from caching.
     */
    fun interface RequestBuilder<Request, Response> {
        fun build(
                onResponse: ResponseListener<Response?>,
                onError: ErrorListener
        ): Request
    }
}
