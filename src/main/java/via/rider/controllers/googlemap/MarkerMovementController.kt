package via.rider.controllers.googlemap

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import via.rider.ViaRiderApplication
import via.rider.interfaces.controller.MarkerEventListener
import via.rider.eventbus.BusProvider

/**
 * Moves map markers (the van) smoothly to a new position on the main thread, one
 * [MarkerMoveRunnable] per marker; a new move of a marker replaces the one still running.
 */
class MarkerMovementController(private val googleMapController: GoogleMapController) {

    val handler = Handler(Looper.getMainLooper())

    val eventBus: BusProvider
        get() = ViaRiderApplication.getInstance().eventBus

    private val runningMoves = HashMap<String, MarkerMoveRunnable>()

    /**
     * Moves [marker] to [destination] over [duration] ms. The runnable interpolates from its end
     * position (where the marker is now) to its start position (the destination), so the marker
     * leaves from where it stands. With [shouldAdjustPitch] the icon lies flat and turns with the
     * map's tilt; [listener] hears each new bearing.
     */
    fun animateMarker(
        marker: Marker,
        destination: LatLng,
        shouldAdjustPitch: Boolean,
        duration: Long,
        listener: MarkerEventListener?,
    ) {
        runningMoves.remove(marker.id)?.let { handler.removeCallbacks(it) }
        val current = marker.position
        if (current == destination) return
        marker.isFlat = shouldAdjustPitch
        val move = MarkerMoveRunnable(
            System.currentTimeMillis(),
            marker,
            destination,
            this,
            LinearInterpolator(),
            duration.coerceAtLeast(1L),
            current,
            arrayListOf(current, destination),
            listener,
        )
        runningMoves[marker.id] = move
        handler.post(move)
        handler.postAtTime({ runningMoves.remove(marker.id, move) }, SystemClock.uptimeMillis() + duration + CLEANUP_MARGIN_MILLIS)
    }

    /** Stops every move still running. */
    fun cancelAll() {
        runningMoves.values.forEach { handler.removeCallbacks(it) }
        runningMoves.clear()
    }

    private companion object {
        const val CLEANUP_MARGIN_MILLIS = 100L
    }
}
