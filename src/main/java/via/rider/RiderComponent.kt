/*
 * An entry point on the singleton graph: getInstance looks it up on the running application
 * through EntryPoints.get, and each getter then returns the binding of its return type from that
 * graph.
 */
package via.rider

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.features.map.main.MainMapManager
import via.rider.viewmodel.mapactivity.GetReadyForBookingStateUseCase
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/** The map and booking-readiness state for view models built outside injection. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RiderComponent {
    /**
     * Despite the camera name, returns the MainMapManager binding.
     */
    fun getMapCameraRepository(): MainMapManager

    fun getOriginDestinationUserSelectionRepository(): OriginDestinationUserSelectionRepository

    fun getReadyForBookingStateUseCase(): GetReadyForBookingStateUseCase

    companion object {
        @JvmStatic
        fun getInstance(): RiderComponent = EntryPoints.get(ViaRiderApplication.getInstance(), RiderComponent::class.java)
    }
}
