/*
 * Resolves CityManager and CityRepository from the application-level Hilt component for callers
 * that are not injected. resolve falls back to the application singleton when no context is
 * passed.
 */
package via.rider.features.splash.usecase.entry_points

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.city.CityManager
import via.rider.features.common.repository.CityRepository

interface CityEntryPoint {
    fun getCityManager(): CityManager
    fun getCityRepository(): CityRepository

    companion object {
        fun resolve(
            context: Context = ViaRiderApplication.getInstance()
        ): CityEntryPoint = dagger.hilt.android.EntryPointAccessors.fromApplication(context, CityEntryPoint::class.java)
    }
}
