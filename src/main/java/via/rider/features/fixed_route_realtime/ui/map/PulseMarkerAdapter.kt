/*
 * Shows live fixed-route vehicle markers on a Google map. It glides each marker to its new
 * position and puts two expanding pulse rings around vehicles that are primary and not stale. add
 * and update build the icon, record the marker and model by id, refresh the pulse overlay, and
 * update also starts the move; removeMarker undoes all of this. The rings are redrawn by a
 * main-thread runnable that reposts itself every 16 ms and stops once no overlay remains;
 * loopScheduled keeps it from being queued twice. All rings take their phase from uptime since
 * construction, so they share one cycle.
 */
package via.rider.features.fixed_route_realtime.ui.map

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil

import hinwech.neumunster.R

import kotlin.math.roundToInt

import via.rider.features.map.LiveFixedRouteVehicleMarker
import via.rider.features.map.MapMarker
import via.rider.features.map.adapters.markers.MarkerAdapter

class PulseMarkerAdapter (private val context: Context, googleMap: GoogleMap): MarkerAdapter<LiveFixedRouteVehicleMarker> {
    /**
     * Each overlay holds exactly two circles, drawn half a cycle apart; lineColor is kept so
     * updatePulse can tell when the vehicle's color has changed.
     */
    private data class PulseOverlay(val circles: List<Circle>, val lineColor: Int)

    private val map: GoogleMap = googleMap
    /**
     * The context is cast to AppCompatActivity, so constructing this adapter with any other kind
     * of Context throws ClassCastException.
     */
    private val iconFactory = RouteMarkerFactory(context as AppCompatActivity)
    private val density = context.resources.displayMetrics.density
    /**
     * Holds at most one running move animation per model id; animateMarker cancels the old one
     * before it starts a new one.
     */
    private val animators = mutableMapOf<String, ValueAnimator>()
    private val overlays = mutableMapOf<String, PulseOverlay>()
    private val handler = Handler(Looper.getMainLooper())
    private val markers = mutableMapOf<String, Marker>()
    private val models = mutableMapOf<String, LiveFixedRouteVehicleMarker>()
    /**
     * Reference time for currentPhase, so every ring computes its phase against the same starting
     * point.
     */
    private val startTime = SystemClock.uptimeMillis()
    /**
     * True while the pulse runnable is posted or queued; scheduleLoop reads it to avoid posting
     * the runnable twice.
     */
    private var loopScheduled = false

    // Redraws every pulse ring about once per frame until no overlay is left.
    private val pulseRunnable = object : Runnable {
        override fun run() {
            if (overlays.isEmpty()) {
                loopScheduled = false
                return
            }

            // The second ring runs half a cycle behind the first: a base phase of 0.7 gives the
            // second ring (0.7 + 0.5) % 1 = 0.2.
            val basePhase = currentPhase()
            overlays.values.forEach { overlay ->
                applyFrame(overlay.circles.first(), overlay.lineColor, basePhase)
                applyFrame(overlay.circles.last(), overlay.lineColor, (basePhase + 0.5f) % 1f)
            }
            // A 16 ms delay gives roughly 60 redraws per second while any overlay exists.
            handler.postDelayed(this, 16L)
        }
    }

    private val decelerator = DecelerateInterpolator(1.5f)
    /**
     * Cubic easing that turns the linear cycle phase into the progress used for both ring radius
     * and ring color.
     */
    private val interpolator = PathInterpolator(0.15f, 0.5f, 0.35f, 1.0f)

    /**
     * Clearing the flag lets a later scheduleLoop call start the loop again.
     */
    private fun stopPulsing() {
        loopScheduled = false
        handler.removeCallbacks(pulseRunnable)
    }

    private fun updatePulse(model: LiveFixedRouteVehicleMarker, position: LatLng) {
        if (!shouldPulse(model)) {
            removeOverlay(model.id)
            return
        }

        // A new vehicle gets a fresh overlay. A color change rebuilds the overlay because the
        // stored lineColor cannot be changed. Otherwise the rings are only re-centered.
        val existing = overlays[model.id]
        when {
            existing == null -> {
                overlays[model.id] = createOverlay(position, model.lineColor)
                scheduleLoop()
            }

            existing.lineColor != model.lineColor -> {
                removeOverlay(model.id)
                overlays[model.id] = createOverlay(position, model.lineColor)
                scheduleLoop()
            }

            else -> {
                existing.circles.forEach { circle ->
                    circle.center = position
                }
                scheduleLoop()
            }
        }
    }

    /**
     * The radius in meters is recomputed on every frame from the ring's center, because the number
     * of meters per dp changes with zoom. Progress 0 gives 21 dp and progress 1 gives 54.6 dp.
     */
    private fun applyFrame(circle: Circle, lineColor: Int, rawProgress: Float) {
        val progress = interpolator.getInterpolation(rawProgress)
        val radiusDp = lerp(PulseMinRadiusDp, PulseMaxRadiusDp, progress)
        circle.radius = circle.center.radiusMeters(radiusDp)
        circle.strokeColor = pulseColor(lineColor, progress)
    }

    /**
     * Ids without an overlay are ignored; scheduleLoop itself returns early when no overlays
     * exist.
     */
    private fun moveOverlay(markerId: String, position: LatLng) {
        overlays[markerId]?.circles?.forEach { circle ->
            circle.center = position
        }
        scheduleLoop()
    }

    private fun animateMarker(
        model: LiveFixedRouteVehicleMarker,
        marker: Marker,
        target: LatLng
    ) {
        // The move starts from the marker's current position, which may be partway through an
        // earlier animation that is cancelled here.
        animators.remove(model.id)?.cancel()
        val start = marker.position

        val distance = SphericalUtil.computeDistanceBetween(start, target)
        // The marker jumps straight to the target when the distance is 2 m or less, when
        // animations are disabled system-wide, or when the location is stale.
        val disableAnimation = distance <= MaxAnimatedDistanceMeters
                || !ValueAnimator.areAnimatorsEnabled()
                || model.isVehicleLocationStale

        if (disableAnimation) {
            marker.setPosition(target)
            moveOverlay(model.id, marker.position)
            return
        }

        // Latitude and longitude are each interpolated linearly over 1800 ms with a decelerating
        // curve, and the pulse rings follow the marker on every update.
        animators[model.id] = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = MoveAnimationDurationMs
            interpolator = decelerator
            addUpdateListener { va ->
                val fraction = va.animatedValue as Float
                val next = LatLng(
                    start.latitude + (target.latitude - start.latitude) * fraction,
                    start.longitude + (target.longitude - start.longitude) * fraction
                )
                marker.setPosition(next)
                moveOverlay(model.id, marker.position)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                // Ending and cancelling both drop the map entry, so animators only ever holds
                // running animations.
                override fun onAnimationEnd(animation: Animator) {
                    animators.remove(model.id)
                }

                override fun onAnimationCancel(animation: Animator) {
                    animators.remove(model.id)
                }

                override fun onAnimationRepeat(animation: Animator) = Unit
            })
            start()
        }
    }

    /**
     * The alpha is clamped to 0..255 and the RGB channels of the receiver are kept.
     */
    private fun Int.withAlpha(alpha: Int): Int {
        val safeAlpha = alpha.coerceIn(0, 255)
        return Color.argb(
            safeAlpha,
            Color.red(this),
            Color.green(this),
            Color.blue(this)
        )
    }

    /**
     * Worked values: at progress 0, 255 × 0.8 × 0.42 ≈ 85.7, which becomes 85. At progress 0.5,
     * 255 × 0.25 × 0.24 = 15.3, which becomes 15. At progress 1 the alpha is 0.
     */
    private fun pulseColor(lineColor: Int, progress: Float): Int {
        val alpha = when {
            progress <= 0.5f -> lerp(PulseStartAlpha, PulseMidAlpha, progress / 0.5f)
            else -> lerp(PulseMidAlpha, PulseEndAlpha, (progress - 0.5f) / 0.5f)
        }
        val finalAlpha = (255f * alpha * lerp(0.42f, 0.06f, progress)).toInt()
        return lineColor.withAlpha(finalAlpha)
    }

    /**
     * Each ring is stroke only with a transparent fill, drawn at z-index 12 with its starting size
     * and color.
     */
    private fun addPulseCircle(position: LatLng, lineColor: Int): Circle {
        return map.addCircle(
            CircleOptions()
                .center(position)
                .radius(position.radiusMeters(PulseMinRadiusDp))
                .strokeWidth(density * PulseStrokeWidthDp)
                .strokeColor(pulseColor(lineColor, 0f))
                .fillColor(Color.TRANSPARENT)
                .zIndex(PulseZIndex)
        )
    }

    /**
     * The current frame is applied straight away, so new rings match the shared phase before the
     * loop first runs.
     */
    private fun createOverlay(position: LatLng, lineColor: Int): PulseOverlay {
        val circles = listOf(
            addPulseCircle(position, lineColor),
            addPulseCircle(position, lineColor)
        )
        val overlay = PulseOverlay(circles = circles, lineColor = lineColor)
        val basePhase = currentPhase()
        applyFrame(circles.first(), lineColor, basePhase)
        applyFrame(circles.last(), lineColor, (basePhase + 0.5f) % 1f)
        return overlay
    }

    /**
     * Example: 9000 ms elapsed gives 9000 % 6000 = 3000, and 3000 / 6000 = 0.5.
     */
    private fun currentPhase(): Float {
        val elapsed = SystemClock.uptimeMillis() - startTime
        return ((elapsed % PulseCycleDurationMs).toFloat() / PulseCycleDurationMs.toFloat())
    }

    /**
     * Posts the loop only when there is something to draw and no loop is already pending.
     */
    private fun scheduleLoop() {
        if (overlays.isEmpty() || loopScheduled) return
        loopScheduled = true
        handler.post(pulseRunnable)
    }

    private fun lerp(start: Float, end: Float, progress: Float): Float {
        return start + ((end - start) * progress)
    }

    companion object {
        private const val PulseMinRadiusDp = 21f
        private const val PulseMaxRadiusDp = 54.6f
        private const val PulseStrokeWidthDp = 2f
        private const val PulseZIndex = 12f
        private const val PulseStartAlpha = 0.8f
        private const val PulseMidAlpha = 0.25f
        private const val PulseEndAlpha = 0f
        private const val PulseCycleDurationMs = 6000L
        private const val MaxAnimatedDistanceMeters = 2.0
        private const val MoveAnimationDurationMs = 1800L
    }

    // Converts a radius in dp on screen into meters at the given map position.
    private fun LatLng.radiusMeters(radiusDp: Float): Double {
        // Projects the point to the screen, steps radiusDp × density pixels to the right, projects
        // back and measures the distance. At density 2, 21 dp becomes 42 px.
        val center = map.projection.toScreenLocation(this)
        val edge = map.projection.fromScreenLocation(
            Point(center.x + (radiusDp * density).roundToInt(), center.y)
        )
        return SphericalUtil.computeDistanceBetween(this, edge)
    }

    /**
     * Once the last overlay is removed, the frame loop is stopped as well.
     */
    private fun removeOverlay(markerId: String) {
        overlays.remove(markerId)?.circles?.forEach { it.remove() }
        if (overlays.isEmpty()) {
            stopPulsing()
        }
    }

    override fun removeMarker(marker: Marker, model: MapMarker) {
        // The animator is cancelled first, so no further update moves this marker or its rings
        // while they are being removed.
        animators.remove(model.id)?.cancel()
        removeOverlay(model.id)
        models.remove(model.id)
        markers.remove(model.id)
        super.removeMarker(marker, model)
    }

    /**
     * If addMarker returns null, nothing is recorded and no pulse is created.
     */
    override fun add(model: LiveFixedRouteVehicleMarker): Marker? {
        val staleLabel = staleLabel(model)
        return map.addMarker(
            MarkerOptions()
                .position(model.latLng.googleStyleLatLng)
                .icon(
                    iconFactory.createMarker(
                        model.isPrimary,
                        model.lineColor,
                        model.multiLegType,
                        staleLabel
                    )
                )
                .anchor(0.5f, iconFactory.getAnchorRatio(model.isPrimary, staleLabel))
                .zIndex(12f)
        )?.apply {
            // The tag holds the model id, which ties the map marker back to the entries in markers
            // and models.
            this.tag = model.id
            markers[model.id] = this
            models[model.id] = model
            // The pulse is centered on the new marker's position.
            updatePulse(model, position)
        }
    }

    /**
     * Only primary vehicles with fresh locations pulse; a vehicle that turns stale has its rings
     * removed.
     */
    private fun shouldPulse(model: LiveFixedRouteVehicleMarker): Boolean {
        return model.isPrimary && !model.isVehicleLocationStale
    }

    private fun staleLabel(model: LiveFixedRouteVehicleMarker): String? {
        if (!model.isVehicleLocationStale) {
            return null
        }
        // At least one minute is shown, so a staleMinutes value of 0 or less is shown as 1.
        val minutes = model.staleMinutes.coerceAtLeast(1)
        return context.resources.getQuantityString(
            R.plurals.fixedRoutesStaleLocation,
            minutes,
            minutes
        )
    }

    override fun update(
        model: LiveFixedRouteVehicleMarker,
        existingElement: Marker
    ): Marker {
        markers[model.id] = existingElement
        models[model.id] = model

        val target = model.latLng.googleStyleLatLng
        val staleLabel = staleLabel(model)
        existingElement.setIcon(
            iconFactory.createMarker(
                model.isPrimary,
                model.lineColor,
                model.multiLegType,
                staleLabel
            )
        )
        existingElement.setAnchor(0.5f, iconFactory.getAnchorRatio(model.isPrimary, staleLabel))
        existingElement.tag = model.id
        // The rings are placed at the marker's current position first; animateMarker then carries
        // marker and rings to the target together.
        updatePulse(model, existingElement.position)
        // target is non-null-asserted, so a null position throws NullPointerException here.
        animateMarker(model, existingElement, target!!)
        return existingElement
    }

    override fun isSameMarker(
        model: LiveFixedRouteVehicleMarker,
        marker: Marker
    ): Boolean {
        // Matching is left entirely to the MarkerAdapter default.
        return super.isSameMarker(model, marker)
    }
}
