package via.rider.features.service_area.usecase

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import via.rider.features.service_area.repo.polygons.LocalPolygonsRepository
import via.rider.features.service_area.repo.polygons.RemotePolygonsRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.response.ServiceAreaResponse

/** The service area polygons of the selected sub-service: the cached ones, or fetched and cached when forced or not cached. */
class GetPolygonsUseCase @Inject constructor(
    private val remotePolygonsRepository: RemotePolygonsRepository,
    private val localPolygonsRepository: LocalPolygonsRepository,
    private val subServiceRepository: SubServiceRepository,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Throws the server's error. */
    suspend operator fun invoke(force: Boolean): ServiceAreaResponse? {
        val subServiceId = subServiceRepository.getSelectedSubServiceId()
        if (!force) localPolygonsRepository.get(subServiceId)?.let { return it.serviceAreaResponse }
        return remotePolygonsRepository.getPolygons(subServiceId)
            .also { localPolygonsRepository.savePolygons(it, subServiceId) }
    }

    /** True once the polygons are there; with retryForever a failed fetch is retried every 10 seconds until one succeeds. */
    suspend fun execute(retryForever: Boolean): Boolean {
        while (true) {
            if (runCatching { invoke(false) }.isSuccess) return true
            if (!retryForever) return false
            delay(10_000L)
        }
    }

    /** For callers without coroutines: the result arrives on the main thread. */
    @JvmOverloads
    fun execute(
        onSuccess: (NetworkResult.Success<ServiceAreaResponse>) -> Unit,
        onFailure: (NetworkResult.Failure<ServiceAreaResponse>) -> Unit,
        force: Boolean = false,
    ) {
        scope.launch {
            runCatching { invoke(force) }.fold(
                { response -> if (response != null) onSuccess(NetworkResult.Success(response)) else onFailure(NetworkResult.Failure()) },
                { onFailure(NetworkResult.Failure(it)) },
            )
        }
    }
}
