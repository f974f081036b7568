/*
 * Adapts a callback-based legacy request to the suspend getFromNetwork of CachedNetworkRepository,
 * then updates the inherited cache, responseFlow and apiErrorFlow. Subclasses supply the request
 * through a RequestBuilder, and legacyNetworkingDI stays available to them for building it.
 */
package via.rider.frontend.network.repository

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.frontend.network.LegacyNetworkingDI
import via.rider.frontend.network.NetworkResult
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.error.APIError
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.repository.PersistentResponseRepository

/**
 * A cached repository whose network side is a legacy callback request: the request is built with
 * listeners that resume the caller, a success is stored and published, an error is published.
 */
abstract class CachedLegacyNetworkRepository<Request : BaseRequest<*, *>, Response>(
    localRepository: PersistentResponseRepository<Response?>,
    protected val legacyNetworkingDI: LegacyNetworkingDI,
) : CachedNetworkRepository<Request, Response>(localRepository) {
    override suspend fun getFromNetwork(
        requestBuilder: RequestBuilder<Request, Response>,
        retryPolicy: RetryPolicy?,
        failureInvestigation: RequestFailureInvestigation?,
    ): NetworkResult<Response?> {
        // Each listener checks isActive, so a callback that arrives after cancellation or after
        // the first resume does not resume the continuation again.
        val result = suspendCancellableCoroutine<NetworkResult<Response?>> { continuation ->
            val request = requestBuilder.build(
                { response -> if (continuation.isActive) continuation.resume(NetworkResult.Success(response)) },
                { error -> if (continuation.isActive) continuation.resume(NetworkResult.Failure(error)) },
            )
            // Retry policy and failure investigation are set only when given and before send, so
            // the request keeps its own defaults otherwise.
            retryPolicy?.let(request::setRetryPolicy)
            failureInvestigation?.let(request::setFailureInvestigation)
            // Cancelling the calling coroutine cancels the in-flight request.
            continuation.invokeOnCancellation { request.cancel() }
            request.send()
        }
        // Runs after the suspension ends, in the caller's coroutine. A success is saved, emitted
        // and then clears any earlier error. A failure emits its exception only when it is an
        // APIError, and null otherwise, leaving the cache and the response flow untouched.
        when (result) {
            is NetworkResult.Success -> {
                saveToCache(result.response)
                responseFlow.emit(result.response)
                apiErrorFlow.emit(null)
            }
            is NetworkResult.Failure -> apiErrorFlow.emit(result.exception as? APIError)
        }
        // The same result is returned whether it succeeded or failed, so callers can still branch
        // on it.
        return result
    }
}
