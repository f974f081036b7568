package via.rider.features.service_area.repo.polygons

import javax.inject.Inject
import javax.inject.Singleton
import via.rider.frontend.response.ServiceAreaResponse

/** The polygons of all the rider's sub-services, which the sub-service auto selector matches locations against. */
@Singleton
class PolygonsRepository @Inject constructor() {
    @Volatile
    private var polygons: ServiceAreaResponse? = null

    fun get(): ServiceAreaResponse? = polygons

    fun savePolygons(serviceAreaResponse: ServiceAreaResponse) {
        polygons = serviceAreaResponse
    }

    fun clear() {
        polygons = null
    }
}
