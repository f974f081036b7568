/*
 * Turns an API error callback into an exception thrown from a suspended coroutine that is waiting
 * for a feature-toggles response.
 */
package via.rider.features.splash.usecase

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class FeatureTogglesErrorListener(
    private val continuation: CancellableContinuation<FeatureTogglesResponse>,
) : ErrorListener {
    override fun onErrorResponse(error: APIError?) {
        // The isActive check skips resuming a continuation that was already resumed or cancelled.
        if (continuation.isActive) continuation.resumeWithException(error!!)
    }
}
