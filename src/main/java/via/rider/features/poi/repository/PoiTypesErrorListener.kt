/*
 * Fails the cancellable coroutine that waits for place type configurations, so any APIError from
 * the types request is thrown to the suspended caller.
 */
package via.rider.features.poi.repository

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class PoiTypesErrorListener(
    private val continuation: CancellableContinuation<List<PlaceTypeConfiguration>>
) : ErrorListener {
    override fun onErrorResponse(apiError: APIError) = continuation.resumeWithException(apiError)
}
