/*
 * Exposes RideScheduleUseCase from Hilt's singleton component to code that cannot use constructor
 * injection. fromContext looks the entry point up through a Context, defaulting to the application
 * instance, and getInstance is the no-argument shortcut.
 */
package via.rider.features.booking_flow.usecases

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
interface BookingFlowEntryPoint {
    fun getRideScheduleUseCase(): RideScheduleUseCase

    companion object {
        @JvmStatic
        fun fromContext(context: Context = ViaRiderApplication.getInstance()): RideScheduleUseCase {
            val hiltEntryPoint =
                EntryPoints.get(
                    context,
                    BookingFlowEntryPoint::class.java
                )
            return hiltEntryPoint.getRideScheduleUseCase()
        }

        @JvmStatic
        fun getInstance(): RideScheduleUseCase = fromContext()
    }
}
