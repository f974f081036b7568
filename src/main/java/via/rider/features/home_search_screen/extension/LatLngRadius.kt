package via.rider.features.home_search_screen.extension

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

/** Default radius, in metres, within which two points count as the same place. */
const val DEFAULT_NEARBY_RADIUS_METERS = 300.0

/**
 * True when both points are known and lie within [radiusMeters] of each other. A missing point is
 * never within the radius.
 */
fun LatLng?.isWithinRadius(center: LatLng?, radiusMeters: Double = DEFAULT_NEARBY_RADIUS_METERS): Boolean {
    if (this == null || center == null) return false
    return SphericalUtil.computeDistanceBetween(this, center) <= radiusMeters
}
