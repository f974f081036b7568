/*
 * Map marker data tying a map position to the stop point it shows.
 */
package via.rider.features.van_route.model

import via.rider.features.map.MapMarker
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.StopPoint

data class VanInfoWindowStopMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val stopPoint: StopPoint
) : MapMarker {
    companion object {
        /**
         * Appends the leg index, so leg 2 gives VanInfoWindowStopMarker+2.
         */
        fun describeLeg(legIndex: Int) = "VanInfoWindowStopMarker+$legIndex"
    }
}
