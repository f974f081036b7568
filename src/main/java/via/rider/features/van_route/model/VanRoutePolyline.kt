/*
 * Map path data for drawing the van route, with a packed color and a z-index for layering against
 * other map elements.
 */
package via.rider.features.van_route.model

import androidx.annotation.ColorInt
import via.rider.features.map.MapPath
import via.rider.frontend.entity.location.ViaLatLng

data class VanRoutePolyline(
    override val id: String,
    override val points: List<ViaLatLng>,
    val zIndex: Float,
    @ColorInt val color: Int
) : MapPath {
    companion object {
        fun getTypeName() = "VanRoutePolyline"
    }
}
