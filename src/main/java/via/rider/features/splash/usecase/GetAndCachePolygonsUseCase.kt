/*
 * Fetches service-area polygons for the currently selected sub-service and caches them locally,
 * returning success or failure as a Result. The selected sub-service id is read first, then used
 * both for the remote request and as the key under which the polygons are saved.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject
import via.rider.features.service_area.repo.polygons.LocalPolygonsRepository
import via.rider.features.service_area.repo.polygons.RemotePolygonsRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.response.ServiceAreaResponse

class GetAndCachePolygonsUseCase @Inject constructor(
    private val remotePolygonsRepository: RemotePolygonsRepository,
    private val localPolygonsRepository: LocalPolygonsRepository,
    private val subServiceSelectorRepository: SubServiceRepository,
) {
    suspend fun execute(): Result<Unit> =
        try {
            val subServiceId = subServiceSelectorRepository.getSelectedSubServiceId()
            val polygons: ServiceAreaResponse =
                remotePolygonsRepository.getPolygons(listOf(subServiceId)).getOrThrow()
            // The sub-service id is stored with the polygons so the cache records which selection
            // it belongs to.
            localPolygonsRepository.savePolygons(
                serviceAreaResponse = polygons,
                selectedSubServiceId = subServiceId,
            )
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
}
