package via.rider.features.service_area.module

import android.content.Context

/** The application's service-area module, for the polygons view model. */
object PolygonsRepositoryModule {
    @JvmStatic
    fun providePolygonsRepository(context: Context): ServiceAreaManager = ServiceAreaManager.create(context)
}
