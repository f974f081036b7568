/*
 * Computes a Google Maps camera update for the proposal screen that frames the origin, the pickup
 * and the proposal markers so that their drawn icons, and not just their anchor points, stay
 * inside a padded screen area. buildProposalCameraUpdate builds base bounds from the points, then
 * buildCameraUpdate measures each supported marker's icon extent in pixels. It grows the bounds by
 * those extents at an estimated zoom until the span settles, then widens them in 10% steps until a
 * linear screen projection shows every icon inside the paddings. Finally it adds the paddings as a
 * geographic margin. Screen metrics are read from the context on every call, and no state is kept
 * between calls.
 */
package via.rider.features.proposal.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import android.util.TypedValue
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import kotlin.math.pow
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.MapMarker
import via.rider.features.map.ProposalPickupMarkerModel
import via.rider.features.map.ProposalPointMarker
import via.rider.features.map.ProposalWalkingDurationChipMarker

/**
 * UseCase that calculates the Camera position/bounds for the Proposal screen based on the visual size of the markers.
 * It applies different margins depending on the estimated size of the icons.
 */
internal class ProposalCameraUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val measurePickupMarkerUseCase: MeasurePickupMarkerUseCase,
    private val measurePointMarkerUseCase: MeasurePointMarkerUseCase,
    private val measureWalkingChipUseCase: MarkerAnchorCalculator,
) {
    /**
     * MaxFitAttempts caps the checks in fitUntilVisible. FallbackLatitude is passed as a distance
     * in meters to latitudeSpan and longitudeSpan, which sets the smallest span that computeZoom
     * and applyPadding work with. LogTwo turns natural logarithms into base-2 logarithms.
     */
    companion object {
        private const val MaxFitAttempts = 3
        private const val FallbackLatitude = 60.0
        private val LogTwo: Double = kotlin.math.ln(2.0)
    }

    /**
     * Pairs a marker's coordinates with its IconAnchor, the icon's pixel extent to the left,
     * right, top and bottom of the anchor point, as read by fitsInScreen and boundsAroundMarker.
     */
    private data class MarkerMeasurement(
        val latLng: LatLng,
        val size: IconAnchor,
        val marker: MapMarker,
    )

    /**
     * Display size and fixed paddings in pixels; availableWidth and availableHeight are the area
     * left between the paddings and can be zero or negative on very small displays, which callers
     * check before dividing.
     */
    private data class ScreenMetrics(
        val screenWidth: Int,
        val screenHeight: Int,
        val topPaddingPx: Int,
        val bottomPaddingPx: Int,
        val horizontalPaddingPx: Int,
    ) {
        val availableHeight: Int
            get() = (screenHeight - topPaddingPx - bottomPaddingPx)
        val availableWidth: Int
            get() = (screenWidth - horizontalPaddingPx * 2)

        companion object {
            // Paddings are 92dp top, 64dp bottom and 24dp on each side, truncated to whole pixels;
            // at density 2.0 on a 1080x2200 display that gives 184, 128 and 48 px, so
            // availableWidth is 984 and availableHeight is 1888.
            fun fromContext(context: Context): ScreenMetrics {
                val metrics = context.resources.displayMetrics
                return ScreenMetrics(
                    screenWidth = metrics.widthPixels,
                    screenHeight = metrics.heightPixels,
                    topPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92f, metrics).toInt(),
                    bottomPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, metrics).toInt(),
                    horizontalPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, metrics).toInt(),
                )
            }
        }
    }

    private data class ScreenPoint(val x: Int, val y: Int)

    fun buildProposalCameraUpdate(
        origin: LatLng,
        pickup: LatLng,
        mapElements: MapElementsModelsContainer?,
    ): CameraUpdate {
        val builder =
            LatLngBounds.Builder()
                .include(origin)
                .include(pickup)

        /**
         * A null container yields an empty list, and markers without Google-style coordinates are
         * skipped; origin and pickup are always included, so build() never sees an empty builder.
         */
        val markers = mapElements?.markers.orEmpty()
        markers.forEach { marker ->
            marker.latLng.googleStyleLatLng?.let { latLng -> builder.include(latLng) }
        }

        val baseBounds = builder.build()

        return buildCameraUpdate(baseBounds, markers)
    }

    private fun buildCameraUpdate(
        bounds: LatLngBounds,
        markers: List<MapMarker>,
    ): CameraUpdate {
        val screenMetrics = ScreenMetrics.fromContext(context)

        // With no usable area the icon math would divide by zero or a negative size, so the plain
        // bounds are returned with only the horizontal padding.
        if (screenMetrics.availableWidth <= 0 || screenMetrics.availableHeight <= 0) {
            return CameraUpdateFactory.newLatLngBounds(bounds, screenMetrics.horizontalPaddingPx)
        }

        // Convert markers preserving their type to use specific logic
        val markerMeasurements = toMeasurements(markers, screenMetrics)
        // Empty when no marker has coordinates and one of the three supported types, in which case
        // icon sizes cannot be considered and the same plain fallback is used.
        if (markerMeasurements.isEmpty()) {
            return CameraUpdateFactory.newLatLngBounds(bounds, screenMetrics.horizontalPaddingPx)
        }

        // Expand bounds to include all markers
        val expandedBounds = expandUntilStable(bounds, markerMeasurements, screenMetrics)

        // Try to fit markers fully inside the visible screen area
        val fittedBounds = fitUntilVisible(expandedBounds, markerMeasurements, screenMetrics)

        // Apply the screen paddings
        val finalBounds = applyPadding(fittedBounds, screenMetrics)

        // Padding is 0 because applyPadding has already turned the paddings into extra bounds;
        // passing them here as well would apply them twice.
        return CameraUpdateFactory.newLatLngBounds(finalBounds, 0)
    }

    private fun expandUntilStable(
        initialBounds: LatLngBounds,
        markers: List<MarkerMeasurement>,
        screenMetrics: ScreenMetrics,
    ): LatLngBounds {
        var currentBounds = initialBounds
        var lastLatitudeSpan = 0.0
        var lastLongitudeSpan = 0.0
        val stabilityThreshold = 0.00001

        // Each pass estimates a zoom from the current bounds, then grows the bounds by every
        // icon's extent in meters at that zoom. Larger bounds lower the zoom and raise meters per
        // pixel, so passes repeat until both spans change by under 0.00001 degrees, for at most 5
        // passes. The first pass compares against zero, so it stops there only if the spans
        // themselves are below the threshold.
        repeat(5) {
            val zoomLevel = computeZoom(currentBounds, screenMetrics)
            currentBounds = includeMarkers(currentBounds, markers, zoomLevel)

            val latSpan = currentBounds.northeast.latitude - currentBounds.southwest.latitude
            val lngSpan = currentBounds.northeast.longitude - currentBounds.southwest.longitude

            val latDiff = kotlin.math.abs(latSpan - lastLatitudeSpan)
            val lngDiff = kotlin.math.abs(lngSpan - lastLongitudeSpan)

            if (latDiff < stabilityThreshold && lngDiff < stabilityThreshold) {
                return currentBounds
            }

            lastLatitudeSpan = latSpan
            lastLongitudeSpan = lngSpan
        }

        return currentBounds
    }

    /**
     * Checks if a marker fits within the screen bounds and doesn't overflow.
     */
    private fun fitsInScreen(
        measurement: MarkerMeasurement,
        bounds: LatLngBounds,
        screenMetrics: ScreenMetrics,
    ): Boolean {
        // Projects the anchor with toScreenPoint and extends it by the icon's pixel sizes; the
        // resulting box must lie between the side paddings and between the top and bottom
        // paddings.
        val screenPoint = toScreenPoint(measurement.latLng, bounds, screenMetrics)

        // Check if marker fits within safe screen area
        val minX = screenPoint.x - measurement.size.left // left
        val maxX = screenPoint.x + measurement.size.right // right
        val minY = screenPoint.y - measurement.size.top // top
        val maxY = screenPoint.y + measurement.size.bottom // bottom

        val fitsHorizontally = minX >= screenMetrics.horizontalPaddingPx &&
            maxX <= (screenMetrics.screenWidth - screenMetrics.horizontalPaddingPx)
        val fitsVertically = minY >= screenMetrics.topPaddingPx &&
            maxY <= (screenMetrics.screenHeight - screenMetrics.bottomPaddingPx)

        return fitsHorizontally && fitsVertically
    }

    /**
     * Tries to fit all markers in the available screen space.
     * If necessary, slightly expands the bounds so no marker is cut off at the screen edges.
     */
    private fun fitUntilVisible(
        initialBounds: LatLngBounds,
        markers: List<MarkerMeasurement>,
        screenMetrics: ScreenMetrics,
    ): LatLngBounds {
        var workingBounds = initialBounds
        val maxAdjustments = MaxFitAttempts

        // Each failed check widens the span by 10% (5% per side). After the third failed check the
        // widened bounds are returned without another check, so a 0.01 degree span can end at
        // about 0.0133 degrees.
        repeat(maxAdjustments) {
            if (markers.isEmpty()) return workingBounds

            // Verificar se todos os marcadores cabem na tela
            val allFit = markers.all { measurement ->
                fitsInScreen(measurement, workingBounds, screenMetrics)
            }

            if (allFit) {
                return workingBounds
            }

            // Se n√£o cabe, expandir um pouco os bounds
            workingBounds = scaleBounds(workingBounds, 0.1)
        }

        return workingBounds
    }

    /**
     * Expands the bounds by a specific percentage.
     */
    private fun scaleBounds(
        bounds: LatLngBounds,
        percentage: Double,
    ): LatLngBounds {
        val latSpan = bounds.northeast.latitude - bounds.southwest.latitude
        val lngSpan = bounds.northeast.longitude - bounds.southwest.longitude

        // Half the percentage goes to each side: a 0.02 degree span at 0.1 gains 0.001 degrees on
        // each side, giving 0.022.
        val latExpansion = latSpan * percentage / 2
        val lngExpansion = lngSpan * percentage / 2

        return LatLngBounds(
            LatLng(
                bounds.southwest.latitude - latExpansion,
                bounds.southwest.longitude - lngExpansion,
            ),
            LatLng(
                bounds.northeast.latitude + latExpansion,
                bounds.northeast.longitude + lngExpansion,
            ),
        )
    }

    /**
     * Converts LatLng coordinates to screen point.
     */
    private fun toScreenPoint(
        latLng: LatLng,
        bounds: LatLngBounds,
        screenMetrics: ScreenMetrics,
    ): ScreenPoint {
        val latSpan = bounds.northeast.latitude - bounds.southwest.latitude
        val lngSpan = bounds.northeast.longitude - bounds.southwest.longitude

        // The ratio runs from 0 at the west edge to 1 at the east edge, and a zero-width span
        // places the point in the middle. The y ratio is measured from the north edge because
        // screen y grows downward. Both ratios are linear in degrees.
        val xRatio = if (lngSpan > 0) {
            (latLng.longitude - bounds.southwest.longitude) / lngSpan
        } else {
            0.5
        }

        val yRatio = if (latSpan > 0) {
            (bounds.northeast.latitude - latLng.latitude) / latSpan
        } else {
            0.5
        }

        // Example: with a 48 px padding, an availableWidth of 984 and an xRatio of 0.25, x = 48 +
        // 246 = 294; the value is truncated to an Int.
        return ScreenPoint(
            x = (screenMetrics.horizontalPaddingPx + xRatio * screenMetrics.availableWidth).toInt(),
            y = (screenMetrics.topPaddingPx + yRatio * screenMetrics.availableHeight).toInt(),
        )
    }

    /**
     * Expands the bounds by the screen paddings so the content fits inside the padded area.
     */
    private fun applyPadding(
        bounds: LatLngBounds,
        screenMetrics: ScreenMetrics,
    ): LatLngBounds {
        // Guards the divisions below, which use the available size as the denominator.
        if (screenMetrics.availableWidth <= 0 || screenMetrics.availableHeight <= 0) {
            return bounds
        }

        val latSpan =
            bounds.northeast.latitude - bounds.southwest.latitude
        val lngSpan =
            bounds.northeast.longitude - bounds.southwest.longitude
        // Flooring the span at about 60 m (roughly 0.00054 degrees of latitude) keeps a margin for
        // very small bounds.
        val adjustedLatSpan =
            maxOf(latSpan, latitudeSpan(bounds.center, FallbackLatitude))
        val adjustedLngSpan =
            maxOf(lngSpan, longitudeSpan(bounds.center, FallbackLatitude))

        // Each margin is the padding's share of the available pixels applied to the span in
        // degrees. Example: 184 / 1888 × 0.01 degrees ≈ 0.000975 degrees, added to the north edge;
        // the bottom margin goes south and the horizontal margin goes to both east and west.
        val topExpansion =
            (screenMetrics.topPaddingPx.toDouble() / screenMetrics.availableHeight) * adjustedLatSpan
        val bottomExpansion =
            (screenMetrics.bottomPaddingPx.toDouble() / screenMetrics.availableHeight) * adjustedLatSpan
        val horizontalExpansion =
            (screenMetrics.horizontalPaddingPx.toDouble() / screenMetrics.availableWidth) * adjustedLngSpan

        return LatLngBounds(
            LatLng(
                bounds.southwest.latitude - bottomExpansion,
                bounds.southwest.longitude - horizontalExpansion,
            ),
            LatLng(
                bounds.northeast.latitude + topExpansion,
                bounds.northeast.longitude + horizontalExpansion,
            ),
        )
    }

    /**
     * Converts marker annotations to internal measurements (position and size).
     */
    private fun toMeasurements(
        markers: List<MapMarker>,
        screenMetrics: ScreenMetrics,
    ): List<MarkerMeasurement> =
        markers.mapNotNull { marker ->
            val latLng = marker.latLng.googleStyleLatLng ?: return@mapNotNull null
            // Markers of unsupported types measure as null and are dropped here. They still shaped
            // the base bounds through their coordinates, but they get no icon-based expansion.
            val anchor = measureMarker(marker, screenMetrics) ?: return@mapNotNull null
            MarkerMeasurement(latLng, anchor, marker)
        }

    /**
     * Measures the size of a marker based on its type.
     */
    private fun measureMarker(
        marker: MapMarker,
        screenMetrics: ScreenMetrics,
    ): IconAnchor? =
        when (marker) {
            is ProposalPickupMarkerModel -> measurePickupMarkerUseCase.measure(marker, screenMetrics.availableWidth)

            is ProposalPointMarker -> measurePointMarkerUseCase.measure()

            is ProposalWalkingDurationChipMarker -> measureWalkingChipUseCase.computeMarkerAnchor(marker)

            else -> null
        }

    private fun computeZoom(
        bounds: LatLngBounds,
        screenMetrics: ScreenMetrics,
    ): Float {
        val center = bounds.center
        val fallbackLatSpan = latitudeSpan(center, FallbackLatitude)
        val fallbackLngSpan = longitudeSpan(center, FallbackLatitude)

        // Spans are floored at the 60 m fallback so that very small or zero-size bounds do not
        // give an unbounded zoom.
        val latSpan =
            maxOf(
                bounds.northeast.latitude - bounds.southwest.latitude,
                fallbackLatSpan,
            )
        val lngSpan =
            maxOf(
                bounds.northeast.longitude - bounds.southwest.longitude,
                fallbackLngSpan,
            )

        // 256 px per 360 degrees at zoom level 0
        val latZoom = kotlin.math.ln(screenMetrics.availableHeight / (latSpan * 0.7111111111111111)) / LogTwo
        val lngZoom = kotlin.math.ln(screenMetrics.availableWidth / (lngSpan * 0.7111111111111111)) / LogTwo
        return kotlin.math.min(latZoom, lngZoom).toFloat().coerceIn(12f, 20f)
    }

    private fun metersPerPixel(
        zoomLevel: Float,
        latitude: Double,
    ): Double {
        val tileSize = 256.0
        // The world is 2^zoom × 256 px wide, so one pixel covers 360/scale degrees of longitude.
        // The distance along the parallel at the given latitude turns that into meters: about 1.19
        // m at zoom 17 at the equator, shrinking with the cosine of latitude.
        val scale = 2.0.pow(zoomLevel.toDouble()) * tileSize
        val lngDegPerPixel = 360.0 / scale
        return SphericalUtil.computeDistanceBetween(
            LatLng(latitude, 0.0),
            LatLng(latitude, lngDegPerPixel),
        )
    }

    private fun latitudeSpan(
        center: LatLng,
        distanceMeters: Double,
    ): Double {
        // Offsets half the distance north and south of the center; 60 m comes to about 0.00054
        // degrees of latitude.
        val north = SphericalUtil.computeOffset(center, distanceMeters / 2, 0.0)
        val south = SphericalUtil.computeOffset(center, distanceMeters / 2, 180.0)
        return north.latitude - south.latitude
    }

    private fun longitudeSpan(
        center: LatLng,
        distanceMeters: Double,
    ): Double {
        // Same as latitudeSpan but east and west, so the degree span grows as the center moves
        // away from the equator.
        val east = SphericalUtil.computeOffset(center, distanceMeters / 2, 90.0)
        val west = SphericalUtil.computeOffset(center, distanceMeters / 2, 270.0)
        return east.longitude - west.longitude
    }

    private fun boundsAroundMarker(
        latLng: LatLng,
        size: IconAnchor,
        zoomLevel: Float,
        referenceLatitude: Double,
    ): LatLngBounds {
        // One meters-per-pixel value at the reference latitude is used for every side. Each edge
        // is then offset by that side's pixel extent, so a 40 px top at 1.19 m/px reaches about
        // 47.6 m north of the anchor.
        val metersPerPixel = metersPerPixel(zoomLevel, referenceLatitude)
        val north = SphericalUtil.computeOffset(latLng, size.top * metersPerPixel, 0.0)
        val south = SphericalUtil.computeOffset(latLng, size.bottom * metersPerPixel, 180.0)
        val east = SphericalUtil.computeOffset(latLng, size.right * metersPerPixel, 90.0)
        val west = SphericalUtil.computeOffset(latLng, size.left * metersPerPixel, 270.0)
        return LatLngBounds(
            LatLng(south.latitude, west.longitude),
            LatLng(north.latitude, east.longitude),
        )
    }

    private fun includeMarkers(
        bounds: LatLngBounds,
        markers: List<MarkerMeasurement>,
        zoomLevel: Float,
    ): LatLngBounds {
        // Starting from the current corners means the result can only grow, never shrink, across
        // passes of expandUntilStable.
        val builder =
            LatLngBounds.Builder()
                .include(bounds.southwest)
                .include(bounds.northeast)

        // The center of the whole bounds, not each marker's own latitude, sets the pixel scale for
        // every marker in this pass.
        val referenceLatitude =
            bounds.center.latitude

        markers.forEach { measurement ->
            val expanded =
                boundsAroundMarker(
                    measurement.latLng,
                    measurement.size,
                    zoomLevel,
                    referenceLatitude,
                )
            builder.include(expanded.northeast)
            builder.include(expanded.southwest)
        }

        return builder.build()
    }
}
