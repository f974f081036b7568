/*
 * Exposes POI repositories and use cases from the Hilt singleton component to code that cannot use
 * constructor injection. Callers obtain them through resolve or getInstance.
 */
package via.rider.features.poi.di

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.home_search_screen.usecase.LocationCategoriesToggleUseCase
import via.rider.features.poi.GetPoiTypesUseCase
import via.rider.features.poi.repository.PoiRepository
import via.rider.features.poi.repository.PoiTypesLocalRepository

@Suppress("LongParameterList")
@EntryPoint
@InstallIn(SingletonComponent::class)
interface PoiEntryPoint {
    val poiRepository: PoiRepository

    val homeSearchUseCase: LocationCategoriesToggleUseCase

    val poiTypesUseCase: GetPoiTypesUseCase

    val poiRepositoryProvider: PoiTypesLocalRepository

    companion object {
        /**
         * Any Context works, because the lookup uses its applicationContext. Without an argument,
         * it defaults to the ViaRiderApplication instance.
         */
        @JvmStatic
        fun resolve(context: Context = ViaRiderApplication.getInstance()): PoiEntryPoint =
            EntryPoints.get(context.applicationContext, PoiEntryPoint::class.java)

        /**
         * Same as resolve() with its default application context.
         */
        @JvmStatic
        fun getInstance(): PoiEntryPoint = resolve()
    }
}
