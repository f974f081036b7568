/*
 * Geographic helpers for the rider app. They convert between platform, map, polygon and app
 * coordinate types, and measure distances, bearings, midpoints and areas. They also build circle
 * outlines. Route tracking goes through findRouteSegment, which projects the cursor onto each
 * segment with nearestPointOnSegment and weighs heading with angleDifference and bearingDegrees.
 * Service-area checks read polygons from the shared PolygonsUpdateDelegateImpl singleton and test
 * them through isInPolygons. Other helpers choose a starting location from the last fix, city info
 * or the configured default, and copy a location into Intent extras.
 */
package via.rider.util

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import via.rider.ViaRiderApplication
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.LocationObservation
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.RoutePoint
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.LocationUtils
import via.rider.managers.ConfigManager
import via.rider.model.Bearing

object GeoUtils : LocationUtils() {
    private val logger = ViaLogger.getLogger(GeoUtils::class.java)

    @JvmStatic
    fun distanceMeters(
        startPoint: LatLng?,
        endPoint: LatLng?,
    ): Float {
        // A missing point yields 0 meters rather than throwing, so callers cannot tell it apart
        // from two identical points; the warning is the only trace.
        if (startPoint == null || endPoint == null) {
            logger.warning("Some of point is null : startPoint = $startPoint endPoint = $endPoint")
            return 0f
        }

        // Location.distanceBetween writes the distance into the first slot of this array.
        val results = floatArrayOf(0f)

        Location.distanceBetween(
            startPoint.latitude,
            startPoint.longitude,
            endPoint.latitude,
            endPoint.longitude,
            results,
        )

        return abs(results[0])
    }

    @JvmStatic
    fun locationToLatLng(location: Location?): LatLng? {
        return location?.run { LatLng(this.latitude, this.longitude) }
    }

    @JvmStatic
    fun polygonPointToLatLng(latLng: GeoPoint?): LatLng? {
        return latLng?.run { LatLng(this.latitude, this.longitude) }
    }

    @JvmStatic
    fun googleLocationToLatLng(location: via.rider.frontend.entity.google.Location?): LatLng? {
        return location?.run { LatLng(this.latitude.toDouble(), this.longitude.toDouble()) }
    }

    @JvmStatic
    fun viaLatLngToLatLng(latLng: ViaLatLng?): LatLng? {
        return latLng?.run { LatLng(this.lat, this.lng) }
    }

    @JvmStatic
    fun latLngToPolygonPoint(latLng: LatLng): GeoPoint {
        return GeoPoint(latLng.latitude, latLng.longitude)
    }

    @JvmStatic
    fun locationToViaLatLng(latLng: Location?): ViaLatLng? {
        return latLng?.run { ViaLatLng(this.latitude, this.longitude) }
    }

    @JvmStatic
    fun latLngToViaLatLng(latLng: LatLng): ViaLatLng {
        return ViaLatLng(latLng.latitude, latLng.longitude)
    }

    @JvmStatic
    fun getVisibleBounds(
        activity: Activity,
        googleMap: GoogleMap,
    ): LatLngBounds {
        val decorView = activity.window.decorView
        val rectangle = Rect()
        // Only the right and bottom edges of the visible display frame are used; the top edge of
        // the queried area is fixed at screen y 0.
        decorView.getWindowVisibleDisplayFrame(rectangle)

        val topRight = Point(rectangle.right, 0)
        val bottomLeft = Point(0, rectangle.bottom)
        // LatLngBounds throws IllegalArgumentException when the southwest latitude lies above the
        // northeast one. In that case the error is logged and a zero-size bounds at 0,0 is
        // returned.
        return try {
            val bottomLeftLatLng = googleMap.projection.fromScreenLocation(bottomLeft)
            val topRightLatLng = googleMap.projection.fromScreenLocation(topRight)
            LatLngBounds(bottomLeftLatLng, topRightLatLng)
        } catch (error: IllegalArgumentException) {
            ViaRiderApplication.getInstance().exceptionHandler.logException(error)
            LatLngBounds.builder()
                .include(LatLng(0.0, 0.0))
                .build()
        }
    }

    @JvmStatic
    fun getInitialLocation(
        viaLocationProvider: LocationHelper,
        cityInfo: CityInfo?,
    ): ViaLatLng {
        try {
            // Resolution order: the provider's last known location; then the configured default
            // when there is no city; then the default when the city center has a latitude or
            // longitude of exactly 0; otherwise the city center.
            return viaLocationProvider.lastLocation?.let { location ->
                logger.debug("CHECK_CURRENT_LOCATION, Last known location: ${location.latitude}, ${location.longitude}")
                ViaLatLng(location.latitude, location.longitude)
            } ?: when {
                (cityInfo == null) -> {
                    ViaLatLng(
                        ConfigManager.LocationConfigs.getDefaultLocation().latitude.toDouble(),
                        ConfigManager.LocationConfigs.getDefaultLocation().longitude.toDouble(),
                    )
                }
                (
                    (cityInfo.cityCenter.lat == 0.0) ||
                        (cityInfo.cityCenter.lng == 0.0)
                ) -> {
                    logger.debug("CHECK_CURRENT_LOCATION, Last known location: NYC")
                    ViaLatLng(
                        ConfigManager.LocationConfigs.getDefaultLocation().latitude.toDouble(),
                        ConfigManager.LocationConfigs.getDefaultLocation().longitude.toDouble(),
                    )
                }
                else -> {
                    logger.debug("CHECK_CURRENT_LOCATION, Last known location: ${cityInfo.cityName}")
                    cityInfo.cityCenter
                }
            }
        } catch (error: Exception) {
            // Any failure during the lookup falls back to the same city-center-or-default choice,
            // skipping the last known location.
            val fallback =
                if ((cityInfo?.cityCenter == null) ||
                    (cityInfo?.cityCenter?.lat == 0.0) ||
                    (cityInfo?.cityCenter?.lng == 0.0)
                ) {
                    logger.debug("CHECK_CURRENT_LOCATION, Exception, NYC")
                    ViaLatLng(
                        ConfigManager.LocationConfigs.getDefaultLocation().latitude.toDouble(),
                        ConfigManager.LocationConfigs.getDefaultLocation().longitude.toDouble(),
                    )
                } else {
                    logger.debug("CHECK_CURRENT_LOCATION, Exception, ${cityInfo?.cityCenter}")
                    cityInfo!!.cityCenter!!
                }
            return fallback
        }
    }

    @JvmStatic
    fun createCircle(
        center: LatLng,
        radius: Double,
    ): ArrayList<LatLng> {
        // Walks an angle from 0 to 2π on a flat approximation, dividing the longitude offset by
        // cos(lat) so the ring stays round away from the equator.
        val nodes = ArrayList<LatLng>()

        // Convert center to radians
        val lat = center.latitude * Math.PI / 180
        val lon = center.longitude * Math.PI / 180

        // The step shrinks with each started kilometer of radius. Up to 1000 m the step is 0.05
        // rad, giving 126 points; at 2500 m, ceil gives 3 and the step is about 0.0167 rad, giving
        // about 377 points. A radius of 0 makes the step infinite, so only one point, at the
        // center, is added.
        val step = 0.05 / ceil(radius / 1000)
        var angle = 0.0
        while (angle <= 2 * Math.PI) {
            // Radius of Earth (in meters)
            val earthR = 6371000.0
            // Radius over Earth radius is the angular offset in radians; for example, 1000 m gives
            // about 0.000157 rad, about 0.009 degrees of latitude.
            val distanceMeters = radius / earthR

            val pointLat = lat + distanceMeters * sin(angle)
            val pointLon =
                lon +
                    distanceMeters * cos(angle) / cos(lat)
            nodes.add(LatLng(pointLat * 180 / Math.PI, pointLon * 180 / Math.PI))
            angle += step
        }
        return nodes
    }

    @JvmStatic
    fun computeMidpoint(
        origin: LatLng,
        destination: LatLng,
    ): LatLng {
        // Great-circle midpoint: dx and dy place the destination relative to the origin's
        // meridian, and the two atan2 calls give the latitude and the longitude offset from the
        // origin. For example, origin 0,0 and destination 0,90 give dy 1, dx 0, latitude 0 and
        // longitude atan2(1, 1), which is 45.
        val dLon = Math.toRadians(destination.longitude - origin.longitude)
        val lat1 = origin.latitude
        val lat2 = destination.latitude

        val latitude1 = Math.toRadians(lat1)
        val latitude2 = Math.toRadians(lat2)
        val longitude1 = Math.toRadians(origin.longitude)

        val dy = sin(dLon) * cos(latitude2)
        val dx = cos(latitude2) * cos(dLon)

        val latBc = atan2(sin(latitude1) + sin(latitude2), Math.sqrt((cos(latitude1) + dx) * (cos(latitude1) + dx) + dy * dy))
        val lngBc = longitude1 + atan2(dy, cos(latitude1) + dx)
        return LatLng(Math.toDegrees(latBc), Math.toDegrees(lngBc))
    }

    @JvmStatic
    fun computePolygonArea(servicePolygon: ServicePolygon?): Double {
        // SphericalUtil.computeArea returns the area on the Earth sphere in square meters; a null
        // polygon counts as 0.
        return servicePolygon?.let { SphericalUtil.computeArea(it.latLngList) } ?: 0.0
    }

    // Projects location onto the segment start-end; outside the segment the closer endpoint is used.
    private fun nearestPointOnSegment(
        start: LatLng,
        end: LatLng,
        location: LatLng,
    ): LatLng {
        // Works in projected planar coordinates. apAb / ab2 is the fraction of the way from start
        // to end where the perpendicular from location lands, so 0.25 means a quarter of the way
        // along. A fraction of exactly 0 or 1, or a zero-length segment, takes the endpoint
        // branch.
        val p = MercatorProjection.toPoint(location)
        val a = MercatorProjection.toPoint(start)
        val b = MercatorProjection.toPoint(end)
        val ap = Pair(p[0] - a[0], p[1] - a[1])
        val ab = Pair(b[0] - a[0], b[1] - a[1])
        val ab2 = ab.first * ab.first + ab.second * ab.second
        val apAb = ap.first * ab.first + ap.second * ab.second
        if (apAb > 0 && apAb < ab2) {
            return MercatorProjection.toLatLng(a[0] + ab.first * apAb / ab2, a[1] + ab.second * apAb / ab2)!!
        } else {
            if (distanceMeters(start, location) <= distanceMeters(end, location)) {
                return start
            } else {
                return end
            }
        }
    }

    private fun bearingDegrees(
        a: LatLng,
        b: LatLng,
    ): Double {
        // Treats the longitude and latitude differences as planar x and y, so 0 is north and 90 is
        // east. Negative atan2 results are shifted into 0..360; for example, due west gives -90
        // and then 270.
        val bearing = Math.toDegrees(atan2(b.longitude - a.longitude, b.latitude - a.latitude))
        return if (bearing < 0) bearing + 360 else bearing
    }

    private fun angleDifference(
        a: LatLng,
        b: LatLng,
        cursorBearing: Double,
    ): Double {
        var bearing = bearingDegrees(a, b)
        // Takes the shorter way round the circle, giving 0 to 180: a segment bearing of 350
        // against a cursor bearing of 10 gives min(340, 20), which is 20.
        return min(abs(bearing - cursorBearing), 360 - abs(bearing - cursorBearing))
    }

    @JvmStatic
    fun computeBearing(
        a: LatLng,
        b: LatLng,
    ): Float {
        // The Location objects are built without a provider only so that bearingTo can give the
        // initial bearing in degrees east of true north.
        val loc1 = Location(null as String?)
        val loc2 = Location(null as String?)
        loc1.latitude = a.latitude
        loc1.longitude = a.longitude
        loc2.latitude = b.latitude
        loc2.longitude = b.longitude
        val bearing = loc1.bearingTo(loc2)
        return bearing
    }

    @JvmStatic
    fun findRouteSegment(
        currentLocation: Bearing?,
        routePoints: List<RoutePoint>,
    ): Array<LatLng?>? {
        // Returns null only for a missing cursor. With fewer than two route points the loop is
        // skipped and all three entries are null.
        if (currentLocation == null) return null
        val cursor = LatLng(currentLocation.latLng.latitude, currentLocation.latLng.longitude)
        val lastPoint = routePoints.size - 1
        var index = 0
        var progress: LatLng? = null
        var minimum = Double.MAX_VALUE
        var nextPoint: LatLng? = null
        var startPoint: LatLng? = null

        // Scans segments from the first route point and stops at the first point with a non-zero
        // stopPointId, so segments past the next stop are never scored. If the very first point is
        // a stop, start and next are both that point and progress stays null.
        while (index < lastPoint) {
            if (routePoints[index].stopPointId != 0) {
                if (progress == null) {
                    startPoint = routePoints[index].googleLatLng
                    nextPoint = startPoint
                }
                break
            }
            val start = routePoints[index].googleLatLng
            val end = routePoints[++index].googleLatLng
            // Every scanned point needs a googleLatLng, since both ends are force-unwrapped.
            val location = nearestPointOnSegment(start!!, end!!, cursor)
            val difference = angleDifference(start, end, currentLocation.bearing)
            // The score adds meters to degrees, so each degree of heading mismatch weighs like a
            // meter. A segment 10 m away but 90° off scores 100 and loses to one 40 m away and 5°
            // off, which scores 45.
            val distance = distanceMeters(cursor, location) + difference
            // Strict less-than keeps the earliest segment when scores tie.
            if (distance < minimum) {
                minimum = distance
                startPoint = start
                nextPoint = end
                progress = location
            }
        }
        // Holds the chosen segment's start, its end and the cursor's projection onto it, in that
        // order.
        return arrayOf(startPoint, nextPoint, progress)
    }

    @JvmStatic
    fun isInServiceArea(location: GeoPoint): Boolean =
        PolygonsUpdateDelegateImpl.getInstance().run {
            // False while the delegate has no service polygons; otherwise true if any of them
            // contains the point.
            ListUtils.isEmpty(servicePolygons).not() && isInPolygons(servicePolygons, location)
        }

    @JvmStatic
    fun isInCurrentServiceArea(location: GeoPoint): Boolean {
        // Uses the merged polygons of the analysis the delegate currently holds; with no analysis
        // value the result is false.
        val currentArea =
            PolygonsUpdateDelegateImpl.getInstance().analyzedServiceArea.value
                ?.mergedPolygons
        return currentArea?.let { isInPolygons(it, location) } ?: false
    }

    @JvmStatic
    fun isInFallbackArea(location: GeoPoint): Boolean =
        PolygonsUpdateDelegateImpl.getInstance().run {
            // A point counts as fallback only outside every service polygon and inside a fallback
            // polygon, so this and isInServiceArea are never both true for one point.
            !isInServiceArea(location) && isInPolygons(fallbackPolygons(), location)
        }

    @JvmStatic
    fun isInPolygons(
        servicePolygons: Collection<ServicePolygon?>?,
        location: GeoPoint?,
    ): Boolean {
        // A point at exactly 0,0 is treated as unset and is never inside.
        if (location == null || (location.longitude == 0.0 && location.latitude == 0.0)) return false

        if (servicePolygons.isNullOrEmpty()) {
            // if servicePolygons is not available return false
            return false
        }

        // Null polygons and polygons without a point list are skipped. Passing false to
        // containsLocation makes the polygon edges rhumb lines rather than geodesics.
        return servicePolygons?.any {
            val latLngList = it?.latLngList
            latLngList != null &&
                PolyUtil.containsLocation(LatLng(location.latitude, location.longitude), latLngList, false)
        } == true
    }

    @JvmStatic
    fun isInPolygonsForSuppliers(
        loc: LatLng?,
        servicePolygons: Collection<ServicePolygon>?,
        vararg rideSuppliers: RideSupplier?,
    ): Boolean {
        if (servicePolygons.isNullOrEmpty()) {
            return false
        }

        // Only polygons whose rideSupplier is among the given suppliers are tested; when no
        // suppliers are passed, the result is false.
        val rideSetIt = HashSet(rideSuppliers.toList())
        return servicePolygons?.any {
            if (rideSetIt.contains(it.rideSupplier)) {
                PolyUtil.containsLocation(loc, it.latLngList, false)
            } else {
                return@any false
            }
        } == true
    }

    @JvmStatic
    fun toLocationObservations(location: Location?): List<LocationObservation> {
        // Empty for a null location, otherwise exactly one observation.
        val results = LinkedList<LocationObservation>()
        location?.let {
            // The timestamp goes from milliseconds to seconds, so 1500 ms becomes 1.5. The bearing
            // fills two consecutive fields after a fixed 0.0.
            results.add(
                LocationObservation(
                    location.time.toDouble() / 1000,
                    ViaLatLng(location.latitude, location.longitude),
                    location.accuracy.toDouble(),
                    location.altitude,
                    0.0,
                    location.bearing.toDouble(),
                    location.bearing.toDouble(),
                    location.speed.toDouble(),
                ),
            )
        }
        return results
    }

    @JvmStatic
    fun putLocationExtras(
        intent: Intent,
        updatedLocation: Location?,
        lastKnownLoc: ViaLatLng?,
    ): Intent {
        // A fresh location takes precedence over the last known one; when both are null, the
        // intent is returned without location extras.
        when {
            updatedLocation != null -> {
                logger.debug("Updated location before map start: ${updatedLocation.latitude}, ${updatedLocation.longitude}")
                intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", updatedLocation.latitude)
                intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", updatedLocation.longitude)
            }

            (lastKnownLoc != null) -> {
                logger.debug("Updated location before map start, fallback: ${lastKnownLoc.lat}, ${lastKnownLoc.lng}")
                intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lastKnownLoc.lat)
                intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lastKnownLoc.lng)
            }
        }

        return intent
    }
}

/** The location as observations for a request: none for a null location. */
fun Location?.toLocationObservations(): List<LocationObservation> = GeoUtils.toLocationObservations(this)
