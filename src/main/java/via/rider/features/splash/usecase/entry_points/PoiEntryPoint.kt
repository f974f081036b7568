package via.rider.features.splash.usecase.entry_points

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.poi.GetPoiTypesUseCase
import via.rider.features.poi.repository.PoiTypesLocalRepository

interface PoiEntryPoint {
    fun getPoiTypesUseCase(): GetPoiTypesUseCase
    fun getPoiRepository(): PoiTypesLocalRepository

    companion object {
        /**
         * Defaults to the application singleton, so callers need no context of their own. The
         * component carries via.rider.features.poi.di.PoiEntryPoint, whose getPoiRepository()
         * returns another type, so this one reads its two bindings through that one.
         */
        fun resolve(
            context: Context = ViaRiderApplication.getInstance()
        ): PoiEntryPoint = via.rider.features.poi.di.PoiEntryPoint.resolve(context).let {
            object : PoiEntryPoint {
                override fun getPoiTypesUseCase() = it.poiTypesUseCase
                override fun getPoiRepository() = it.poiRepositoryProvider
            }
        }
    }
}
