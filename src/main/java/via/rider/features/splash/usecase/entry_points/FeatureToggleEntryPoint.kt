/*
 * Hands non-injected callers the local feature toggle repository and the toggle-fetching use case
 * from the application Hilt component. The @JvmStatic companion methods let Java call them without
 * Companion, and get() is resolve() with the default application context.
 */
package via.rider.features.splash.usecase.entry_points

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.splash.usecase.GetAndCacheFeatureTogglesUseCase
import via.rider.repository.LocalFeatureToggleRepository

interface FeatureToggleEntryPoint {
    fun getLocalFeatureToggleRepository(): LocalFeatureToggleRepository
    fun getFeatureTogglesUseCase(): GetAndCacheFeatureTogglesUseCase

    companion object {
        @JvmStatic
        fun get(): FeatureToggleEntryPoint {
            return resolve()
        }

        @JvmStatic
        fun resolve(
            context: Context = ViaRiderApplication.getInstance()
        ): FeatureToggleEntryPoint = dagger.hilt.android.EntryPointAccessors.fromApplication(context, FeatureToggleEntryPoint::class.java)
    }
}
