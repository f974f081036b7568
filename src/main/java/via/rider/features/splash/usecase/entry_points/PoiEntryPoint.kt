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
         * Defaults to the application singleton, so callers need no context of their own.
         */
        fun resolve(
            context: Context = ViaRiderApplication.getInstance()
        ): PoiEntryPoint = dagger.hilt.android.EntryPointAccessors.fromApplication(context, PoiEntryPoint::class.java)
    }
}
