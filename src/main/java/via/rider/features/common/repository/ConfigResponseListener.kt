/*
 * Turns the callback's rider-configuration response into the result of a suspended cancellable
 * call.
 */
package via.rider.features.common.repository

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.listeners.ResponseListener

/** Resumes the awaiting coroutine with the rider configuration. */
internal class ConfigResponseListener(
    private val continuation: CancellableContinuation<GetRiderConfigurationResponse>
) : ResponseListener<GetRiderConfigurationResponse> {
    override fun onResponse(response: GetRiderConfigurationResponse) {
        // A response that arrives after the coroutine was cancelled or already resumed is dropped,
        // not resumed a second time.
        if (continuation.isActive) continuation.resume(response)
    }
}
