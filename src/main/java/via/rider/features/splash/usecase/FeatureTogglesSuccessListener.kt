/*
 * Delivers a successful feature-toggles response to a suspended coroutine by resuming its
 * continuation.
 */
package via.rider.features.splash.usecase

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.infra.frontend.listeners.ResponseListener

internal class FeatureTogglesSuccessListener(
    private val continuation: CancellableContinuation<FeatureTogglesResponse>,
) : ResponseListener<FeatureTogglesResponse> {
    override fun onResponse(response: FeatureTogglesResponse) {
        // Skips a continuation that is cancelled or already resumed, so a late response is
        // dropped.
        if (continuation.isActive) continuation.resume(response)
    }
}
