/*
 * Draws ride overlays on a Google Map and removes them again. It draws a line's route split into
 * two colours with stop markers, destination markers for route legs, computed route polylines, and
 * stop bubbles that fade in with a pulsing blue dot. Each kind of overlay is kept in its own list,
 * so clearOverlays and reset can take it off the map and empty the list before new overlays are
 * drawn. setMapElements is the common path for leg overlays: it clears the old ones, shows and
 * stores the new ones, and, while mapElementsPending is true and heartBeat reports an accepted
 * ride, posts all their coordinates on the event bus. setEtaMarkerBounds re-renders the bubbles of
 * visibleMarkers and selects the first marker within proximityThreshold meters of rideRoute.
 */
package via.rider.controllers.googlemap

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.common.collect.Lists
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.components.map.StopPointInfoWindowView
import via.rider.configurations.CustomIcon
import via.rider.features.city.CityManager
import via.rider.features.city.CityManagerProvider
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.trip_details.events.RoutePointsEvent
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.LineStop
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RoutePoint
import via.rider.frontend.entity.ride.StationData
import via.rider.frontend.entity.ride.StopPoint
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.frontend.response.HeartBeatResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.controller.HeartbeatListener
import via.rider.model.Bearing
import via.rider.util.DrawableUtils
import via.rider.util.GeoUtils
import via.rider.util.MapIconUtil
import via.rider.util.RouteUtils
import via.rider.util.TintedBitmapCache

@StabilityInferred(parameters = 0)
class RideVisualizationController(
    activity: Activity,
    googleMap: GoogleMap?
) : BaseMapController(
    activity, googleMap
), HeartbeatListener {
    private val logger = ViaLogger.getLogger(RideVisualizationController::class.java)
    /**
     * Read by adjustPickupLocation; reset sets it to an empty list, so after construction it is
     * empty rather than null.
     */
    private var routePoints: MutableList<RoutePoint>? = null
    private var shownRoutePoints = mutableListOf<RoutePoint>()
    private val bitmapCache: TintedBitmapCache
    /**
     * Looked up by exact LatLng equality in setMarkerInfo; a marker whose position has no entry
     * gets the plain blue dot instead of a bubble.
     */
    private var stopInfoByLocation: MutableMap<LatLng, StopPoint> = HashMap()
    private var routePolyline: Polyline? = null
    /**
     * Disposed in resetRouteState, unless it is already disposed.
     */
    private var subscription: Disposable? = null
    private var lastTag: String? = null
    private val visibleMarkers = mutableListOf<Marker>()
    private var cityInfo: CityManager?
    private var mapElementsPending = true
    /**
     * Polylines from showLineDetailsRouteOnMap, kept so clearOverlays can remove them from the
     * map.
     */
    private val lineRoutePolylines = mutableListOf<Polyline>()
    private val legMarkers = mutableListOf<Marker>()
    private val legPolylines = mutableListOf<Polyline>()
    private val stationMarkers = mutableListOf<StationMarker>()
    /**
     * drawRouteLine only draws when this holds exactly two points, used as start and end.
     */
    private var routeEndpoints: MutableList<LatLng> = mutableListOf()
    /**
     * Stops drawRouteLine from adding the same computed route twice; clearOverlays sets it back to
     * false.
     */
    private var ridePathDrawn = false

    /**
     * Reference point for isNearRoute; while it is null, no marker counts as near the route.
     */
    private var rideRoute: Bearing? = null
    /**
     * Distance in meters used by isNearRoute; at 0 only a marker at zero distance from rideRoute
     * qualifies.
     */
    private var proximityThreshold = 0
    /**
     * Screen rectangles passed to each bubble view as obstacles when it renders.
     */
    private var etaMarkerBounds: Array<Rect>? = null
    /**
     * Set the first time a visible marker is near the route and then kept, because
     * updateMarkerBubbles only assigns it while it is null.
     */
    private var selectedPosition: LatLng? = null
    /**
     * The marker currently showing a bubble; matched by position, so a bubble is not animated in
     * again.
     */
    private var bubbleMarker: Marker? = null
    private var heartBeat: HeartBeatResponse? = null
    /**
     * Base icon for markers without a bubble and the source image for the pulse in animateMarker.
     */
    private val blueDotBitmap: Bitmap


    /**
     * Property initializers run before this block, so reset works on empty lists here: it clears
     * nothing on the map and only sets routePoints to an empty list.
     */
    init {
        this.bitmapCache = TintedBitmapCache(activity.applicationContext)
        cityInfo = CityManagerProvider.resolve()
        reset()
        blueDotBitmap = MapIconUtil.createBitmap(activity, R.drawable.blue_dot)
    }

    /**
     * Fades the marker in from alpha 0 to 1 over 1000 ms after a 500 ms delay. At the same
     * position, a temporary marker grows the blue dot from 1x to 1.6x over 1500 ms. For a 20x20
     * dot, a value of 1.3 gives a 26x26 icon. The temporary marker is removed on the frame whose
     * value equals the end value 1.6f.
     */
    private fun animateMarker(mMarker: Marker) {
        val fadeAnimator = ValueAnimator().apply {
            addUpdateListener { animation ->
                mMarker.alpha = animation.animatedFraction
            }
            setFloatValues(0f, 1f)
            startDelay = 500
            duration = 1000
        }

        fadeAnimator.start()

        val mBlueDotMarker = map.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5.toFloat())
                .position(mMarker.position)
        )
        val scaleAnimator = createAnimator(1f, 1.6f) { animation ->
            val width = (animation.animatedValue as Float * blueDotBitmap.width).toInt()
            val height = (animation.animatedValue as Float * blueDotBitmap.height).toInt()
            val scaledBitmap = Bitmap.createScaledBitmap(blueDotBitmap, width, height, false)
            mBlueDotMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))
            if (animation.animatedValue as Float == 1.6f) mBlueDotMarker.remove()
        }

        scaleAnimator.start()
    }

    /**
     * Returns the animator without starting it; the caller must call start.
     */
    private fun createAnimator(
        from: Float,
        to: Float,
        listener: ValueAnimator.AnimatorUpdateListener
    ): ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = 1500
        animator.addUpdateListener(listener)

        return animator
    }

    /**
     * Heartbeat updates change no overlays here.
     */
    override fun onRideStateChanged(
        rideState: HeartbeatInfo,
        wasRideStatusChanged: Boolean,
    ) {
    }

    /**
     * With clearPT false, line, leg and station overlays stay; only the route polyline, visible
     * markers, subscription and route state are dropped.
     */
    fun reset(clearPT: Boolean = true) {
        resetRouteState()
        if (clearPT) clearOverlays()
    }

    private fun resetRouteState() {
        if (routePolyline != null) {
            routePolyline!!.remove()
            routePolyline = null
        }
        clearMarkers()
        subscription?.let { sub ->
            if (!sub.isDisposed) {
                sub.dispose()
            }
        }
        shownRoutePoints = mutableListOf()
        routePoints = mutableListOf()
        lastTag = null
    }

    private fun clearMarkers() {
        for (marker in visibleMarkers) {
            marker.remove()
        }
        visibleMarkers.clear()
    }

    /**
     * Adds one polyline per segment from RouteUtils.computeRoute. Colour falls back to a resource
     * colour, width is DEFAULT_LINE_WIDTH, and dashPattern is applied only when dashed is exactly
     * true.
     */
    private fun buildRoutePolylines(
        from: LatLng, to: LatLng, visible: Boolean, color: Int? = null,
        dashed: Boolean? = null
    ): List<Polyline> {
        val route = RouteUtils.computeRoute(from, to, false)
        val lineInfos = route.segments
        val colorValue = color ?: ContextCompat.getColor(activity, R.color.proposal_main_text_color)
        val polylineFuncs = lineInfos.map { info ->
            val line = PolylineOptions()
            line.addAll(info).color(colorValue).width(DEFAULT_LINE_WIDTH.toFloat())
                .visible(visible)
            if (dashed == true) line.pattern(dashPattern)
            line
        }

        return polylineFuncs.map { map.addPolyline(it) }
    }

    /**
     * The pin is anchored at its bottom centre with zIndex -1, so the centred route-point marker
     * at zIndex 0 draws above it; any marker the map fails to add is left out of the result.
     */
    private fun addDestinationMarkers(
        location: com.google.android.gms.maps.model.LatLng, visible: Boolean
    ): MapElements {
        val markers = mutableListOf<Marker>()
        val drawable = DrawableUtils.toBitmapDescriptor(
            ContextCompat.getDrawable(
                ViaRiderApplication.getInstance2(), CustomIcon.DESTINATION_PIN.defaultRes
            )
        )
        val dest = map.addMarker(
            MarkerOptions()
                .icon(drawable)
                .anchor(0.5.toFloat(), 1.0.toFloat())
                .zIndex(-1f)
                .position(location)
                .visible(visible)
        )
        if (dest != null) {
            markers.add(dest)
        }
        val loc = addLocationMarker(location, visible)
        if (loc != null) {
            markers.add(loc)
        }

        return MapElements(markers = markers.toList())
    }
    /**
     * Builds one marker per station with a non-null location. The first and last positions are
     * replaced by the route's start and end so the edge markers sit on the line ends: stations [A,
     * B, C] with route [p0 … pn] become [p0, B, pn].
     */
    private fun createStopMarkers(
        route: List<LatLng>,
        stopPoints: List<StationData?>,
        color: Int,
        visible: Boolean
    ): List<StationMarker> {
        val result = mutableListOf<StationMarker>()

        // Collect the stop locations and remember the current stop
        val newStations = mutableListOf<LatLng>()
        // Compared after the end replacement, so a current stop at either end is marked current
        // only if its location equals the route endpoint.
        var currentStop: LatLng? = null
        for (sp in stopPoints) {
            val latLng = GeoUtils.viaLatLngToLatLng(sp?.location)
            if (latLng != null) {
                newStations.add(latLng)
                if (sp != null && sp.isCurrentStop) {
                    currentStop = latLng
                }
            }
        }

        val firstPt = route.firstOrNull()
        val dropoffPt = route.lastOrNull()

        // Replace the first station with the start of the route
        if (firstPt != null) {
            newStations.removeAt(0)
            newStations.add(0, firstPt)
        }

        // Replace the last station with the end of the route
        if (dropoffPt != null) {
            newStations.removeAt(newStations.size - 1)
            newStations.add(dropoffPt)
        }

        // Create bitmap descriptors
        val colorCurrentStop = bitmapCache.getTintedBitmap(
            R.drawable.ic_current_stop,
            color
        )

        val colorStopIcon = bitmapCache.getTintedBitmap(
            R.drawable.ic_line_stop,
            color,
            Color.WHITE
        )

        val colorEdgeIcon = bitmapCache.getTintedBitmap(
            R.drawable.ic_line_edge,
            color,
            Color.WHITE
        )

        // Tinted bitmaps come from bitmapCache, so repeated calls with the same colour reuse them.
        val bitmapCurrent = BitmapDescriptorFactory.fromBitmap(colorCurrentStop!!)
        val bitmapEdges = BitmapDescriptorFactory.fromBitmap(colorEdgeIcon!!)
        val bitmapStops = BitmapDescriptorFactory.fromBitmap(colorStopIcon!!)

        // Create markers for each station
        val lastIndex = newStations.size - 1

        // Icon precedence is current stop, then edge, then plain stop; zIndex -2 keeps stations
        // below the destination pin and route point.
        for (i in newStations.indices) {
            val station = newStations[i]
            val isCurrent = station == currentStop
            val isEdge = i == 0 || i == lastIndex

            val bitmap = if (isCurrent) {
                bitmapCurrent
            } else if (isEdge) {
                bitmapEdges
            } else {
                bitmapStops
            }

            val marker = map.addMarker(
                MarkerOptions()
                    .icon(bitmap)
                    .anchor(0.5f, 0.5f)
                    .zIndex(-2f)
                    .position(station)
                    .visible(visible)
            )

            result.add(StationMarker(marker, isCurrent, isEdge))
        }

        return result
    }

    /**
     * Uses the themed route-point icon, centred on the location, at zIndex 0.
     */
    private fun addLocationMarker(
        location: com.google.android.gms.maps.model.LatLng, visible: Boolean
    ): Marker? {
        val icon = createRoutePointIcon(this.bitmapCache)
        return map.addMarker(
            MarkerOptions()
                .icon(icon)
                .anchor(0.5.toFloat(), 0.5.toFloat())
                .zIndex(0f)
                .position(location)
                .visible(visible)
        )
    }

    /**
     * Width comes from a dimension resource; a null pattern draws a solid line.
     */
    private fun createRoutePolyline(
        polyline: List<com.google.android.gms.maps.model.LatLng>,
        color: Int,
        pattern: List<PatternItem>?,
        visible: Boolean,
    ): Polyline {
        return map.addPolyline(
            PolylineOptions().addAll(polyline).width(
                activity.resources.getDimension(
                    R.dimen.polyline_width
                )
            ).color(color).pattern(
                pattern
            ).visible(visible)
        )
    }

    val isRoutePoly: Boolean
        get() = routePolyline != null

    val isSingularMarker: Boolean
        get() {
            return visibleMarkers.size > 1
        }

    /**
     * Returns the midpoint between the pickup and the last route point; with no route points the
     * pickup comes back unchanged.
     */
    fun adjustPickupLocation(pickupLocation: LatLng): LatLng {
        var adjusted = pickupLocation
        val polylinePoints = toLatLngList(routePoints)

        if (polylinePoints.isNotEmpty()) {
            val destination = polylinePoints[polylinePoints.size - 1]
            adjusted = GeoUtils.computeMidpoint(adjusted, destination)
        }
        return adjusted
    }

    /**
     * Points with a null latLng are skipped; a non-null latLng must convert to a non-null value,
     * or the !! throws.
     */
    private fun toLatLngList(routePoints: List<RoutePoint>?): List<com.google.android.gms.maps.model.LatLng> {
        val polyline = mutableListOf<com.google.android.gms.maps.model.LatLng>()
        if (routePoints != null) {
            for (rp in routePoints) {
                if (rp.latLng != null) {
                    polyline.add(GeoUtils.viaLatLngToLatLng(rp.latLng)!!)
                }
            }
        }
        return polyline
    }

    /**
     * Drops entries that convert to null; a null list gives an empty list.
     */
    private fun toLatLngs(polyline: List<ViaLatLng>?): List<com.google.android.gms.maps.model.LatLng> {
        if (polyline != null) {
            return polyline.mapNotNull { GeoUtils.viaLatLngToLatLng(it) }
        }
        return ArrayList()
    }

    /**
     * Only intermediate stops change; current and edge markers keep their visibility.
     */
    fun setStationMarkersVisible(visible: Boolean) {
        stationMarkers.forEach { sm ->
            if (!sm.isCurrentStop && !sm.isEdge) {
                sm.marker!!.isVisible = visible
            }
        }
    }

    /**
     * Splits the stops' polylines at the first current stop. Earlier stops form the main way,
     * drawn at alpha 0x80 (128 of 255). The current stop and all later ones form the secondary
     * way, drawn in the full colour. For S1, S2 (current), S3, the main way is S1's polyline and
     * the secondary way is S2 plus S3. With no current stop, everything is main.
     */
    fun showLineDetailsRouteOnMap(lineInfo: GetLineInfoResponse?, color: Int) {

            clearOverlays()

        val mainDirectionWay = mutableListOf<com.google.android.gms.maps.model.LatLng>()
        val secondaryDirectionWay = mutableListOf<com.google.android.gms.maps.model.LatLng>()
        val stops = lineInfo?.stops ?: mutableListOf()
        var isMainDirectionWayFound = false

        for (stop in stops) {
            val isCurrentStop = stop::isCurrentStop
            if (ObjectUtils.resolveOrElse({ isCurrentStop() }, false)!!) {
                isMainDirectionWayFound = true
            }

            if (!isMainDirectionWayFound) {
                mainDirectionWay.addAll(toLatLngs(stop.polyline))
            } else {
                secondaryDirectionWay.addAll(toLatLngs(stop.polyline))
            }
        }

        val polylines = listOf(
            createRoutePolyline(
                mainDirectionWay,
                Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color)),
                null,
                true,
            ),
            createRoutePolyline(secondaryDirectionWay, color, null, true)
        )

        lineRoutePolylines.addAll(polylines)

        val route = mutableListOf<LatLng>()
        route.addAll(mainDirectionWay)
        route.addAll(secondaryDirectionWay)

        // Guava's Lists.transform gives a view that maps each LineStop to StationData as it is
        // read.
        val markers =
            createStopMarkers(route, Lists.transform(stops, ::toStopPoint), color, true)

        stationMarkers.addAll(markers)
    }

    /**
     * legs must not be empty, since last() throws otherwise. The destination is the last leg's
     * dropoff, or else the last point of its polyline. The markers are created hidden, and
     * setMapElements then shows them.
     */
    fun showRouteLegs(legs: List<MultiLeg>) {
        val polylines = mutableListOf<Polyline>()
        val markers = mutableListOf<Marker>()
        val stationMarkers = mutableListOf<StationMarker>()

        val lastLeg = legs.last()
        val destinationLocation: com.google.android.gms.maps.model.LatLng? =
            lastLeg.dropoffLatLng?.googleStyleLatLng
                ?: lastLeg.polyline?.lastOrNull()?.googleStyleLatLng

        if (destinationLocation != null) {
            addDestinationMarkers(destinationLocation, false).markers?.let {
                markers.addAll(it)
            }
        }

        setMapElements(polylines, markers, stationMarkers)
    }

    /**
     * clearOverlays runs first, so the earlier leg, line and station overlays leave the map and
     * the stored lists hold only these new elements.
     */
    private fun setMapElements(
        polylines: MutableList<Polyline>,
        markers: MutableList<Marker>,
        stationMarkers: MutableList<StationMarker>
    ) {
        clearOverlays()

        polylines.forEach { poly ->
            poly.isVisible = true
        }
        markers.forEach { marker ->
            marker.isVisible = true
        }
        stationMarkers.forEach { stationMarker ->
            stationMarker.marker?.isVisible = true
        }

        this@RideVisualizationController.legPolylines.addAll(polylines)
        this@RideVisualizationController.legMarkers.addAll(markers)
        this@RideVisualizationController.stationMarkers.addAll(stationMarkers)

        if (mapElementsPending == true) {
            val rideStatus = heartBeat?.currentRideDetails?.rideStatus
            if (rideStatus == RideStatus.ACCEPTED) {
                // The payload holds the leg polyline points, then the leg marker positions, then
                // the station marker positions, in that order.
                val latLngs = mutableListOf<ViaLatLng>()

                val routePoints = mutableListOf<ViaLatLng>()
                this@RideVisualizationController.legPolylines.forEach { line ->
                    routePoints.addAll(line.points.map { ViaLatLng(it) })
                }

                latLngs.addAll(routePoints)

                latLngs.addAll(this@RideVisualizationController.legMarkers.map { ViaLatLng(it.position) })
                latLngs.addAll(this@RideVisualizationController.stationMarkers.mapNotNull { stationMarker ->
                    stationMarker.marker?.position
                }.map { ViaLatLng(it) })

                // Cleared before posting, so later calls publish nothing while it stays false.
                mapElementsPending = false

                // Publish the route points after a short delay
                CoroutineScope(Dispatchers.Main).launch {
                    delay(500)
                    ViaRiderApplication.getInstance2().eventBus.post(RoutePointsEvent(latLngs))
                }
            }
        }
    }

    /**
     * With a stop entry and shouldShowInfoWindow, the marker gets the rendered bubble bitmap and
     * its anchor; otherwise it gets the blue dot.
     */
    private fun setMarkerInfo(marker: Marker, point: LatLng, shouldShowInfoWindow: Boolean) {

        val info = stopInfoByLocation[point]

        if (info != null && shouldShowInfoWindow) {

            val view = StopPointInfoWindowView(ViaRiderApplication.getInstance2(), info, true)
            etaMarkerBounds?.let { bounds -> view.setObstacles(bounds, map)}

            val rendered = view.render()

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(rendered.bitmap))
            marker.setAnchor(rendered.anchorU, rendered.anchorV)
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(blueDotBitmap))
        }
    }

    /**
     * Stores the rectangles and re-renders all bubbles at once so they avoid them.
     */
    fun setEtaMarkerBounds(etaMarkerLocation: Array<Rect>?) {
        etaMarkerBounds = etaMarkerLocation
        updateMarkerBubbles()
    }

    /**
     * List order matters: the first visible marker near the route becomes selected. A marker keeps
     * its bubble while it is selected or already the bubbleMarker. Only a marker that becomes
     * selected without being the bubbleMarker is hidden, recorded and animated in.
     */
    private fun updateMarkerBubbles() {

        visibleMarkers.forEach { marker ->
            if (selectedPosition == null && isNearRoute(marker.position)) {
                selectedPosition = marker.position
            }

            val isSelected = marker.position == selectedPosition
            val alreadyIsBubbleMarker = bubbleMarker?.position == marker.position


            logger.info("MARKER ${marker.position} is ${if (alreadyIsBubbleMarker) "showing bubble" else " not showing bubble"} and it ${if (isNearRoute(marker.position)) "should" else "shouldn't"}")

            setMarkerInfo(marker, marker.position, isSelected || alreadyIsBubbleMarker)

            // animate marker if it becomes selected and wasn't the bubble marker
            if (isSelected && !alreadyIsBubbleMarker) {
                marker.alpha = 0.0f
                bubbleMarker = marker

                animateMarker(marker)
            }

        }
    }

    /**
     * True only when rideRoute is set and the point is within proximityThreshold meters of it.
     */
    private fun isNearRoute(point: LatLng): Boolean {
        val route = rideRoute ?: return false
        return GeoUtils.distanceMeters(route.latLng, point) <= proximityThreshold
    }

    /**
     * Removes line, leg and station overlays from the map and empties their lists, so each overlay
     * is removed only once. routePolyline and visibleMarkers are left to resetRouteState.
     */
    fun clearOverlays() {
        lineRoutePolylines.forEach {
            it.remove()
        }
        lineRoutePolylines.clear()

        legPolylines.forEach {
            it.remove()
        }
        legPolylines.clear()
        ridePathDrawn = false
        legMarkers.forEach {
            it.remove()
        }
        legMarkers.clear()

        stationMarkers.forEach { sm ->
            sm.marker?.remove()
        }
        stationMarkers.clear()
    }

    /**
     * Draws only once per clear, with exactly two endpoints and after leg polylines exist; the new
     * lines go into legPolylines so clearOverlays removes them too.
     */
    fun drawRouteLine() {

        if (ridePathDrawn || routeEndpoints.size != 2 || legPolylines.isEmpty()) return

        val line = buildRoutePolylines(routeEndpoints.first(), routeEndpoints.last(), true)
        legPolylines.addAll(line)
        ridePathDrawn = true
    }

    companion object {
        /**
         * Width in pixels used by buildRoutePolylines.
         */
        const val DEFAULT_LINE_WIDTH = 8
        /**
         * A 15 px dash followed by a 7 px gap, repeated along the line.
         */
        private val dashPattern = listOf<PatternItem>(Dash(15f), Gap(7f))

        fun getDashPattern(): List<PatternItem> {
            return dashPattern
        }


        /**
         * Reads the current theme's route-point stroke and fill colours each time, so the icon
         * follows the active theme.
         */
        @JvmStatic
        fun createRoutePointIcon(bitmapCache: TintedBitmapCache): BitmapDescriptor {
            val centerColor = DesignSystemTheme.current.colors.map.routePointFill

            val customPin = bitmapCache.getTintedBitmap(
                R.drawable.route_point,
                DesignSystemTheme.current.colors.map.routePointStroke.toArgb(),
                centerColor.toArgb()
            )
            return BitmapDescriptorFactory.fromBitmap(customPin!!)
        }

        /**
         * Used through Lists.transform in showLineDetailsRouteOnMap.
         */
        private fun toStopPoint(o: LineStop): StationData {
            return StationData(o.location, o.isCurrentStop)
        }
    }
}
