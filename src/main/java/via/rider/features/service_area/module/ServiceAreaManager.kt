/*
 * Wraps a PolygonsUseCaseModule and forwards its four use-case properties through Kotlin class
 * delegation. It adds the update delegate, response mapper and geometry helper as public
 * properties.
 */
package via.rider.features.service_area.module

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.polygons.PolygonGeometry
import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate

class ServiceAreaManager(
    val polygonsUpdateDelegate: PolygonsUpdateDelegate,
    val serviceAreaFromNetworkMapper: ServiceAreaResponseMapper,
    val polygonsGeometryHelper: PolygonGeometry,
    polygonsUseCaseModule: PolygonsUseCaseModule,
) : PolygonsUseCaseModule by polygonsUseCaseModule {
    companion object {
        @JvmStatic
        fun create(context: Context): ServiceAreaManager {
            // Despite its name, create builds nothing: it returns the instance the application
            // holds, and the cast throws if the application is not ViaRiderApplication.
            val polygonsModule = (context.applicationContext as ViaRiderApplication).serviceAreaManager
            return polygonsModule
        }
    }
}
