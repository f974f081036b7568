/*
 * Completes the cancellable coroutine that waits for place type configurations. It first converts
 * the raw GetPoiTypesResponse through the given PoiTypesRepository, so the caller receives a ready
 * List<PlaceTypeConfiguration> rather than the response itself.
 */
package via.rider.features.poi.repository

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.frontend.response.poi.GetPoiTypesResponse
import via.rider.infra.frontend.listeners.ResponseListener

internal class PoiTypesResponseListener<T>(
    private val continuation: CancellableContinuation<List<PlaceTypeConfiguration>>,
    private val repository: PoiTypesRepository
) : ResponseListener<GetPoiTypesResponse> {
    override fun onResponse(response: GetPoiTypesResponse) {
        val placeTypes = repository.toPlaceTypeConfigurations(response)
        continuation.resume(placeTypes)
    }
}
