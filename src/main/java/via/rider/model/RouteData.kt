package via.rider.model

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.RouteLocations
import via.rider.frontend.response.GoogleDirectionsResponse

/** A walking route: the origin and destination asked for, and the directions Google returned. */
data class RouteData(val routeLocations: RouteLocations, val directionsResponse: GoogleDirectionsResponse) {
    fun getDestination(): LatLng? = routeLocations.destination?.googleStyleLatLng
}
