package via.rider.features.service_area.module

import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate

/** The app's one polygon state, for use cases built outside injection. */
object ServiceAreaRepositoryModule {
    @JvmStatic
    fun provideServiceAreaRepository(): PolygonsUpdateDelegate = PolygonsUpdateDelegateImpl.provide()
}
