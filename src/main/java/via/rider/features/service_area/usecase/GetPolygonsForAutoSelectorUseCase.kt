package via.rider.features.service_area.usecase

import javax.inject.Inject
import via.rider.account.data_manager.AccountManager
import via.rider.features.service_area.repo.polygons.PolygonsRepository
import via.rider.features.service_area.repo.polygons.RemotePolygonsRepository
import via.rider.frontend.response.ServiceAreaResponse

/** The polygons of all the rider's active sub-services, for matching the user's location to sub-services. */
class GetPolygonsForAutoSelectorUseCase @Inject constructor(
    private val remotePolygonsRepository: RemotePolygonsRepository,
    private val polygonsRepository: PolygonsRepository,
    private val accountManager: AccountManager,
) {
    /** The cached polygons unless forced; null when the fetch fails. */
    suspend fun execute(force: Boolean): ServiceAreaResponse? {
        if (!force) polygonsRepository.get()?.let { return it }
        val subServices = accountManager.getData().account?.activeSubServices.orEmpty().mapNotNull { it.type }
        return remotePolygonsRepository.fetchPolygons(subServices).getOrNull()?.also(polygonsRepository::savePolygons)
    }
}
