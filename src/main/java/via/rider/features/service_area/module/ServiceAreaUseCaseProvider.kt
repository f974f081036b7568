package via.rider.features.service_area.module

import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.service_area.mapper.ServicePolygonMapper

/** The one mapper from the server's service area to the app's, for callers outside injection. */
object ServiceAreaUseCaseProvider {
    private val mapper by lazy { ServiceAreaResponseMapper(ServicePolygonMapper()) }

    @JvmStatic
    fun provide(): ServiceAreaResponseMapper = mapper

    @JvmStatic
    fun provideServiceAreaMapper(): ServiceAreaResponseMapper = mapper

    @JvmStatic
    fun getInstance(): ServiceAreaResponseMapper = mapper
}
