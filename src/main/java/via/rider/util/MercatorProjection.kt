package via.rider.util

import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/** Spherical Mercator: a LatLng as planar x, y (radians of longitude, stretched latitude) and back. */
object MercatorProjection {
    @JvmStatic
    fun toPoint(latLng: LatLng): DoubleArray {
        val x = Math.toRadians(latLng.longitude)
        val y = ln(tan(PI / 4 + Math.toRadians(latLng.latitude) / 2))
        return doubleArrayOf(x, y)
    }

    @JvmStatic
    fun toLatLng(x: Double, y: Double): LatLng? {
        if (x.isNaN() || y.isNaN()) return null
        return LatLng(Math.toDegrees(2 * atan(exp(y)) - PI / 2), Math.toDegrees(x))
    }
}
