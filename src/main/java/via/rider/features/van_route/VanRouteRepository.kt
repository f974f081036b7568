package via.rider.features.van_route

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.StateFlow

/** The van's route on the map during a ride, and where the van is. */
interface VanRouteRepository : VanRouteController {
    fun getVanLocationUpdates(): StateFlow<LatLng?> = getVanPathFlow()
}
