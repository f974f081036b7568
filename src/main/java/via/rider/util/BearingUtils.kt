package via.rider.util

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

object BearingUtils {
    /** The heading in degrees (-180..180, clockwise from north) from [from] to [to]. */
    @JvmStatic
    fun computeBearing(from: LatLng, to: LatLng): Double = SphericalUtil.computeHeading(from, to)
}
