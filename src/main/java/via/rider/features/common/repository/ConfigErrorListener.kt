/*
 * Bridges the configuration request's error callback into a suspended caller by resuming its
 * cancellable continuation with the APIError.
 */
package via.rider.features.common.repository

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class ConfigErrorListener(private val continuation: CancellableContinuation<GetRiderConfigurationResponse>) :
    ErrorListener {
    override fun onErrorResponse(error: APIError?) {
        // No isActive check here, unlike the feature-toggles listener; a null error throws from
        // the !!.
        continuation.resumeWithException(error!!)
    }
}
