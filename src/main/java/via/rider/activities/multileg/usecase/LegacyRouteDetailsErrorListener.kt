/*
 * Resumes a cancellable coroutine that is waiting for a legacy route-details pair, passing the API
 * error as a failure so the suspended caller throws it.
 */
package via.rider.activities.multileg.usecase

import kotlinx.coroutines.CancellableContinuation
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.response.LegDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener

internal class LegacyRouteDetailsErrorListener(
    private val cont: CancellableContinuation<Pair<TripRouteUIModel, LegDetailsResponse>>
) : ErrorListener {
    override fun onErrorResponse(error: APIError) {
        cont.resumeWith(kotlin.Result.failure(error))
    }
}
