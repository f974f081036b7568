/*
 * Gives callers outside injection the rider configuration use case from the application-level Hilt
 * component. resolve uses the application singleton when no context is passed.
 */
package via.rider.features.splash.usecase.entry_points

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.common.usecase.GetRiderConfigurationUseCase

interface RiderConfigEntryPoint {
    fun getRiderConfigurationUseCase(): GetRiderConfigurationUseCase

    companion object {
        fun resolve(
            context: Context = ViaRiderApplication.getInstance()
        ): RiderConfigEntryPoint = dagger.hilt.android.EntryPointAccessors.fromApplication(context, RiderConfigEntryPoint::class.java)
    }
}
