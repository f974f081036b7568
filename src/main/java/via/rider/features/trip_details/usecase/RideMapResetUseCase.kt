/*
 * Clears the ride display on the map in one of two ways. It either clears only the van route, or
 * it does a full reset that shows the pickup marker again, resets the ride visualization, clears
 * in-ride state and then clears the van route.
 */
package via.rider.features.trip_details.usecase

import via.rider.controllers.googlemap.GoogleMapController
import via.rider.controllers.googlemap.RideVisualizationController
import via.rider.controllers.InRideController
import via.rider.features.van_route.VanRouteController

@Suppress("ParameterNaming")
class RideMapResetUseCase(
    private val googleMapController: GoogleMapController,
    private val rideVisualizationController: RideVisualizationController,
    private val inRideController: InRideController,
    private val vanRouteRepository: VanRouteController,
) {

    /**
     * JvmOverloads lets Java callers call resetRide() with no argument, which uses false.
     */
    @JvmOverloads
    fun resetRide(clearVanRouteOnly: Boolean = false) {
        if (clearVanRouteOnly) {
            vanRouteRepository.clearRoute()
            return
        }
        googleMapController.showPickupMarker()
        rideVisualizationController.reset(true)
        inRideController.clearRideState()
        vanRouteRepository.clearRoute()
    }
}
