/*
 * Resumes a coroutine waiting for share configurations by throwing the received API error into it.
 */
package via.rider.features.splash.usecase

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class ShareConfigurationsErrorListener(
    private val continuation: CancellableContinuation<GetShareConfigurationsResponse>,
) : ErrorListener {
    override fun onErrorResponse(error: APIError?) {
        // Resumes the continuation with the error, so the awaiting caller throws it.
        continuation.resumeWithException(error!!)
    }
}
