package via.rider.util

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

/** The curved line drawn between two map points (e.g. pickup and drop-off), as short straight segments. */
object RouteUtils {
    private const val POINTS = 50
    private const val CURVATURE = 0.25

    /** The route's segments, each two points long, from start to end. */
    class Route(val segments: List<List<LatLng>>)

    /** An arc from [from] to [to], bulging to the right of the direction of travel, or to the left when [leftSide]. */
    @JvmStatic
    fun getRouteBetween(from: LatLng, to: LatLng, leftSide: Boolean): Route {
        val distance = SphericalUtil.computeDistanceBetween(from, to)
        val heading = SphericalUtil.computeHeading(from, to)
        val middle = SphericalUtil.interpolate(from, to, 0.5)
        val control = SphericalUtil.computeOffset(middle, distance * CURVATURE, heading + if (leftSide) -90.0 else 90.0)
        val points = (0..POINTS).map { i ->
            val t = i.toDouble() / POINTS
            val u = 1 - t
            LatLng(
                u * u * from.latitude + 2 * u * t * control.latitude + t * t * to.latitude,
                u * u * from.longitude + 2 * u * t * control.longitude + t * t * to.longitude
            )
        }
        return Route(points.zipWithNext { a, b -> listOf(a, b) })
    }

    @JvmStatic
    fun computeRoute(from: LatLng, to: LatLng, leftSide: Boolean): Route = getRouteBetween(from, to, leftSide)
}
