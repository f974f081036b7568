/*
 * Holds one snapshot of a van's route and derives the ordered stop coordinates and the first stop
 * within notify distance of the van; both derived values are computed on first read and then
 * cached.
 */
package via.rider.features.van_route.model

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RoutePoint
import via.rider.frontend.entity.ride.StopPoint
import via.rider.model.Bearing
import via.rider.util.GeoUtils

data class VanRouteModel(
    val rideStatus: RideStatus?,
    val vanLocation: Bearing?,
    val dropoffLocation: LatLng?,
    val points: List<RoutePoint>,
    val allStops: List<StopPoint>,
    val notifyDistance: Int,
    val boardedDropoffEta: Double
) {
    val stopPath: List<ViaLatLng> by lazy {
        buildStopLatLngs()
    }
    val nearbyPoint: ViaLatLng? by lazy {
        findNearbyPoint()
    }

    fun findStopForPoint(latLng: ViaLatLng): StopPoint? {
        // Matches by exact coordinate equality, so the first point at that spot decides; no
        // matching stop yields null.
        val routePoint = points.firstOrNull { it.latLng == latLng } ?: return null
        return allStops.firstOrNull { it.id == routePoint.stopPointId }
    }

    private fun buildStopLatLngs(): List<ViaLatLng> {
        val withoutEndPoint = allStops.mapNotNull { stop ->
            points.firstOrNull { it.stopPointId == stop.id }?.latLng
        }

        // With two or more points the final route point is appended as the end, e.g. stops A, B
        // and last point C give A, B, C.
        return when {
            points.size > 1 -> {
                withoutEndPoint + points.last().latLng
            }
            else -> withoutEndPoint
        }
    }

    private fun findNearbyPoint(): ViaLatLng? {
        return stopPath.firstOrNull { isWithinNotifyDistance(it) }
    }

    private fun isWithinNotifyDistance(stop: ViaLatLng): Boolean {
        // Without a van location, no stop counts as nearby.
        val vanLocation = vanLocation ?: return false
        return GeoUtils.distanceMeters(vanLocation.latLng, stop.googleStyleLatLng) <= this.notifyDistance
    }
}
