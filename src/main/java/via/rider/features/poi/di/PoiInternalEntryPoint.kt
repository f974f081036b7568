/*
 * Lets code that Hilt does not inject obtain the POI repositories and the location-categories
 * toggle. getInstance looks the entry point up on the application object on every call.
 */
package via.rider.features.poi.di

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.home_search_screen.usecase.LocationCategoriesToggleUseCase
import via.rider.features.poi.repository.PoiRepository
import via.rider.features.poi.repository.PoiTypesLocalRepository

/** The POI bindings of the singleton component, for view models built without injection. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface PoiInternalEntryPoint {
    fun getPoiTypesLocalRepository(): PoiTypesLocalRepository
    fun getPoiRepository(): PoiRepository
    fun getLocationCategoriesToggleUseCase(): LocationCategoriesToggleUseCase

    companion object {
        /**
         * Lets Java call getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): PoiInternalEntryPoint =
            EntryPoints.get(ViaRiderApplication.getInstance(), PoiInternalEntryPoint::class.java)
    }
}
