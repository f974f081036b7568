/*
 * Works out where the map camera should go after a point is placed, relative to the service
 * polygons reached through the delegated PolygonsUpdateDelegate. handleIdleState reads the point
 * and the origin selection type. calculateCameraShift then picks one target: a point moved into
 * the permitted zone, the city centre, the point itself, or a point 600 m away inside a large
 * polygon, with a fixed scroll as the fallback. The result goes out as a map_camera_update_action
 * event, either to a callback (invoke) or on cameraUpdates (moveCamera).
 */
package via.rider.features.service_area.usecase

import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import via.rider.features.city.CityRepository
import via.rider.features.map.main.MainMapManager
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.toGeoPoint
import via.rider.features.service_area.toLatLng
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.managers.ConfigManager
import via.rider.model.LocationSource
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.GeoUtils
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.smvvm.ActionEvent

class ServiceAreaCameraCalculator(
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate,
    private val getPolygonByLocation: GetPolygonByLocationUseCase,
    private val cityRepository: CityRepository,
    private val isLocationInPermittedZone: LocationInPermittedZoneCheck,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val mainMapManager: MainMapManager
) : PolygonsUpdateDelegate by polygonsUpdateDelegate,
    (IdleStatePayload, ViaLatLng?, (ActionEvent<MapCameraUpdatePayload>) -> Unit) -> Unit {

    private val logger = ViaLogger.getLogger(ServiceAreaCameraCalculator::class.java)

    /**
     * There is no replay, so events emitted while nobody collects are lost. The single buffer slot
     * holds one event for a slow collector; a further event is dropped, since moveCamera ignores
     * tryEmit's result.
     */
    private val mutableCameraUpdates = MutableSharedFlow<ActionEvent<MapCameraUpdatePayload>>(extraBufferCapacity = 1)

    /** The camera moves asked for by moveCamera, as map camera view actions. */
    val cameraUpdates: SharedFlow<ActionEvent<MapCameraUpdatePayload>> = mutableCameraUpdates.asSharedFlow()

    /**
     * A point was set on the map and the rider now sets the other one: the camera moves from the
     * set point ([location]) toward the service area (emitted on cameraUpdates), and
     * [onPolygonsVisibility] learns whether to draw the service area polygons. They are drawn
     * while the map centre is outside the zone, so the rider sees where a ride can go.
     */
    fun moveCamera(
        idleStatePayload: IdleStatePayload,
        location: ViaLatLng?,
        onPolygonsVisibility: (Boolean) -> Unit
    ) {
        // If location or its polygonStyleLatLng is null, handleIdleState returns early and nothing
        // is emitted, but the visibility callback below still runs.
        invoke(idleStatePayload, location) { cameraAction ->
            mutableCameraUpdates.tryEmit(cameraAction)
        }
        // Visibility follows only the payload's isInZone flag, not the computed camera move:
        // polygons are shown exactly when the payload says the point is outside the zone.
        onPolygonsVisibility(!idleStatePayload.isInZone)
    }
    override operator fun invoke(
        idleStatePayload: IdleStatePayload,
        location: ViaLatLng?,
        onViewActionPerform: (ActionEvent<MapCameraUpdatePayload>) -> Unit
    ) {
        handleIdleState(idleStatePayload, location, onViewActionPerform)
    }

    /**
     * Branch order matters: an origin outside the permitted zone is always moved in first, even
     * when shiftToCity is set. With an area of 500,000 the zoom becomes 13.35 whatever the current
     * zoom. With exactly 300,000 the zoom is kept (not above), yet findShiftedOrigin still runs
     * (not below).
     */
    @VisibleForTesting
    internal fun calculateCameraShift(
        zoom: Float,
        originLocation: GeoPoint?,
        shiftToCity: Boolean
    ): CameraUpdate {
        val startTimeMillis = System.currentTimeMillis()
        // With no point or no polygons the camera gets a fixed scroll, which also keeps
        // findNearestPolygon from running on an empty list.
        if (originLocation == null || polygons.isEmpty()) {
            return getDefaultCameraUpdate()
        }
        val nearestPolygon = getPolygonByLocation.getPolygon(originLocation, true)
        val polygonSize = GeoUtils.computePolygonArea(nearestPolygon)
        val city = nearestPolygon?.let { buildCityCameraPosition(it) }
        val calculatedZoomTarget =
            if (polygonSize > 300_000) 13.35F else zoom

        logger.debug("zoomTarget: $calculatedZoomTarget polygonSize: $polygonSize")
        val (calculatedLocation, zoomBounds) = when {
            !isLocationInPermittedZone(originLocation) -> shiftOriginIntoZone(originLocation)
            shiftToCity && city != null -> city.target.toGeoPoint() to null
            polygonSize < 300_000 -> originLocation to null
            else -> findShiftedOrigin(originLocation, nearestPolygon) to null
        }

        // A null target (no permitted point found, or no heading landed inside the polygon) falls
        // back to the default scroll, and any bounds are dropped with it.
        val cameraUpdate = calculatedLocation?.let {
            buildCameraUpdate(calculatedZoomTarget, calculatedLocation, zoomBounds)
        } ?: getDefaultCameraUpdate()

        logger.debug("calculateCameraShift took ${System.currentTimeMillis() - startTimeMillis}ms")
        return cameraUpdate
    }

    /**
     * Nearest means the closest bounding-box centre, not the closest edge. This throws
     * NoSuchElementException on an empty list; here it is reached only after polygons.isEmpty()
     * was checked.
     */
    @VisibleForTesting
    internal fun findNearestPolygon(fromLocation: GeoPoint): ServicePolygon =
        polygons.sortedWith { polygon1, polygon2 ->
            compareByCenterDistance(fromLocation, polygon1, polygon2)
        }.first()

    /**
     * Bounds take precedence: when given, location and zoomTarget are ignored and the camera fits
     * the box with 100 pixels of padding.
     */
    @VisibleForTesting
    internal fun buildCameraUpdate(
        zoomTarget: Float,
        location: GeoPoint,
        zoomBounds: LatLngBounds?
    ): CameraUpdate =
        if (zoomBounds != null) {
            CameraUpdateFactory.newLatLngBounds(zoomBounds, 100)
        } else {
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(location.toLatLng())
                    .zoom(zoomTarget)
                    .build()
            )
        }

    @VisibleForTesting
    internal fun getDefaultCameraUpdate(): CameraUpdate = CameraUpdateFactory.scrollBy(
        -150F,
        150F
    )

    private fun compareByCenterDistance(
        compareFrom: GeoPoint,
        sp1: ServicePolygon,
        sp2: ServicePolygon
    ): Int {
        val center1 = buildBounds(sp1.latLngList).center
        val center2 = buildBounds(sp2.latLngList).center
        return compareDistanceTo(center1, center2, compareFrom.toLatLng())
    }

    // Difference in meters between the distances of the two locations to the reference location
    private fun compareDistanceTo(leftLatLng: LatLng, rightLatLng: LatLng, referencedLocation: LatLng): Int =
        (SphericalUtil.computeDistanceBetween(leftLatLng, referencedLocation) -
                SphericalUtil.computeDistanceBetween(
                    rightLatLng,
                    referencedLocation
                )).toInt()

    // Finds a geolocation in the service area 600 meters away from the origin
    // Departing from a 240 degree heading, check if the point is in the service area
    // if not, try again with a 60 degree angle added to the heading
    private fun findShiftedOrigin(origin: GeoPoint, inServiceArea: ServicePolygon?): GeoPoint? {
        // Six headings, 240 through 540 in steps of 60. computeOffset measures them clockwise from
        // north, so 360 points north and 420, 480 and 540 act as 60, 120 and 180. The first point
        // inside the polygon wins; with a null polygon every pass fails.
        for (degree in 240 until 600 step 60) {
            val point = SphericalUtil.computeOffset(
                origin.toLatLng(),
                600.0,
                degree.toDouble()
            )
            if (inServiceArea != null && PolyUtil.containsLocation(point, inServiceArea.latLngList, false)) {
                return point.toGeoPoint()
            }
        }
        return null
    }

    private fun buildBounds(bounds: List<LatLng>): LatLngBounds {
        val boundsBuilder = LatLngBounds.builder()
        bounds.forEach {
            boundsBuilder.include(it)
        }
        return boundsBuilder.build()
    }

    /**
     * The target is the midpoint between the origin and the nearest polygon's box centre when that
     * midpoint is permitted, otherwise a circle search around the centre. An origin 4 km east of
     * the centre gives a candidate about 2 km east of it.
     */
    private fun shiftOriginIntoZone(
        originLocation: GeoPoint
    ): Pair<GeoPoint?, LatLngBounds?> {
        val nearestPolygon =
            findNearestPolygon(originLocation).takeIf { !ListUtils.isEmpty(it.latLngList) }
        val zoomBounds = nearestPolygon?.let { buildBounds(it.latLngList) }
        var maxZoomBounds: LatLngBounds? = null
        val shiftedLocation = zoomBounds?.center?.let { center ->
            val midLocation = GeoUtils.computeMidpoint(originLocation.toLatLng(), center)
                .toGeoPoint().takeIf { isLocationInPermittedZone(it) }
            val location = midLocation ?: findPermittedLocation(center.toGeoPoint())

            // Bounding box spanning the first point of every polygon
            if (ConfigManager.LocationConfigs.isPolygonBlockerBoundsZoom()) {
                val bounds = LatLngBounds.builder()
                polygons.forEach {
                    // Reading index 0 requires every polygon in the list to hold at least one
                    // point.
                    bounds.include(it.latLngList[0])
                }
                // When set, buildCameraUpdate fits this box instead of using the shifted target,
                // though the target must still be non-null.
                maxZoomBounds = bounds.build()
            }
            location
        }
        return Pair(shiftedLocation, maxZoomBounds)
    }

    /**
     * Searches circles of radius 200, 400, 800, 1600, 3200, 6400 and 12800 around startLocation;
     * 25600 fails the 20000 limit, so at most seven circles are tried. The first permitted point
     * is returned. A permitted start skips the loop and is returned itself.
     */
    private fun findPermittedLocation(startLocation: GeoPoint): GeoPoint? {
        var radius = 200 // Initial radius in meters
        var currentLocation = startLocation
        var loopCount = 0
        var locationIterationCount = 0

        while (!isLocationInPermittedZone(currentLocation) && radius < 20000) {
            loopCount++
            val points = GeoUtils.createCircle(currentLocation.toLatLng(), radius.toDouble())
            for (point in points) {
                locationIterationCount++
                if (isLocationInPermittedZone(point.toGeoPoint())) {
                    logger.info("Found a shifted location in permitted zone, returning early")
                    logger.debug("Shifted location found after $loopCount loops and $locationIterationCount iterations")
                    return point.toGeoPoint()
                }
            }
            radius *= 2 // Increase the radius
            // currentLocation is only ever set back to the start, so every circle is centred on
            // startLocation and the check after the loop tests the start point again.
            currentLocation = startLocation.copy() //Reset the current location, but keep the original location
        }

        return if (isLocationInPermittedZone(currentLocation)) {
            logger.info("Found a shifted location in permitted zone")
            logger.debug("Shifted location found after $loopCount loops and $locationIterationCount iterations")
            currentLocation
        } else {
            logger.info("No shifted location found in permitted zone")
            logger.debug("Shifted location found after $loopCount loops and $locationIterationCount iterations")
            null
        }
    }

    /**
     * A city centre is used only when a city is selected (id neither Long.MIN_VALUE nor -1), that
     * city is the polygon's city, and its centre is known. The zoom 13.35 matches the
     * large-polygon zoom.
     */
    private fun buildCityCameraPosition(servicePolygon: ServicePolygon): CameraPosition? =
        if (cityRepository.cityId != Long.MIN_VALUE &&
            cityRepository.cityId != -1L &&
            cityRepository.cityId == servicePolygon.cityId &&
            cityRepository.cityInfo?.cityCenter?.googleStyleLatLng != null
        ) {
            CameraPosition.Builder()
                .target(cityRepository.cityInfo!!.cityCenter.googleStyleLatLng)
                .zoom(13.35F)
                .build()
        } else {
            null
        }

    private fun handleIdleState(
        idleStatePayload: IdleStatePayload,
        location: ViaLatLng?,
        onViewActionPerform: (ActionEvent<MapCameraUpdatePayload>) -> Unit
    ) {
        val polygonStyleLatLng = location?.polygonStyleLatLng ?: return

        val locationSelection = originDestinationUserSelectionRepository.getOriginSelection()
        // The set holds a nullable element type, so a missing selection or type simply yields
        // false. Manual and airport origins get the longer duration and the shift toward the city
        // centre.
        val needZoom = setOf<LocationSource?>(
            LocationSource.ManualSelection, LocationSource.Airport
        ).contains(locationSelection?.locationType)

        val duration = if (needZoom) {
            1000
        } else {
            400
        }

        val zoom = calculateCameraShift(
            zoom = mainMapManager.getCurrentZoom(),
            originLocation = polygonStyleLatLng,
            shiftToCity = needZoom
        )
        onViewActionPerform(
            ActionEvent("map_camera_update_action", MapCameraUpdatePayload(zoom, duration))
        )
    }
}
