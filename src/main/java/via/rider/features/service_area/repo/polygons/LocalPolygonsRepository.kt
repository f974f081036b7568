package via.rider.features.service_area.repo.polygons

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import via.rider.frontend.response.ServiceAreaResponse

/** The service area polygons last fetched, with the sub-service they were fetched for. */
@Singleton
class LocalPolygonsRepository @Inject constructor() {
    private val cache = MutableStateFlow<PolygonCacheModel?>(null)
    private var subServiceId: String? = null

    val polygonsFlow: Flow<ServiceAreaResponse?> = cache.map { it?.serviceAreaResponse }

    fun savePolygons(serviceAreaResponse: ServiceAreaResponse, selectedSubServiceId: String?) {
        subServiceId = selectedSubServiceId
        cache.value = PolygonCacheModel(serviceAreaResponse, System.currentTimeMillis())
    }

    /** The cached polygons if they were fetched for this sub-service. */
    fun get(selectedSubServiceId: String?): PolygonCacheModel? = cache.value?.takeIf { subServiceId == selectedSubServiceId }

    fun clear() {
        subServiceId = null
        cache.value = null
    }
}
