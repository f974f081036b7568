/*
 * Pairs a style and its points with the map Polyline drawn from them, which starts null.
 */
package via.rider.frontend.entity.location

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline

data class ServicePolyline(
    val style: PolylineStyle?,
    val polylineBounds: List<LatLng>,
) {
    var polyline: Polyline? = null

    /**
     * Does nothing while polyline is still null.
     */
    fun setVisible(visible: Boolean) {
        polyline?.isVisible = visible
    }
}
