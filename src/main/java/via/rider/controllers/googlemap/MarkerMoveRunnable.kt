/*
 * Animates a marker along a path as a Runnable that reposts itself on the controller's handler
 * every 25 ms. Each run turns the elapsed time into an interpolated fraction and blends the two
 * endpoints. It moves the marker only if the blended point lies on the path, then reports the new
 * bearing to the optional listener. About every two seconds it posts an InfoWindowEvent(false) on
 * the controller's event bus.
 */
package via.rider.controllers.googlemap

import android.view.animation.Interpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.PolyUtil
import via.rider.eventbus.event.InfoWindowEvent
import via.rider.interfaces.controller.MarkerEventListener
import via.rider.model.Bearing
import via.rider.util.BearingUtils

class MarkerMoveRunnable(val startTime: Long, val marker: Marker?,
                                           val startPosition: LatLng, val controller: MarkerMovementController,
                                           val interpolator: Interpolator, val duration: Long,
                                           val endPosition: LatLng, val path: ArrayList<LatLng>,
                                           val listener: MarkerEventListener?) : Runnable {

    private var lastReportMillis = startTime
    override fun run() {
        // Until the marker exists and its position differs from startPosition, the runnable just
        // reposts itself and elapsed time keeps counting.
        if (marker == null || marker.position == startPosition) {
            // Marker cannot be animated yet, try again a little later
            controller.handler.postDelayed(this, 25L)
            return
        }

        // Calculate progress using interpolator
        val elapsed = System.currentTimeMillis() - startTime
        val t = interpolator.getInterpolation(
                elapsed.toFloat() / duration
        )

        if (System.currentTimeMillis() - lastReportMillis > 2000L) {
            controller.eventBus.post(InfoWindowEvent(false))
            lastReportMillis = System.currentTimeMillis()
        }

        // Weights startPosition by t and endPosition by 1 − t. For example, t = 0.25 with
        // latitudes 10 and 20 gives 17.5.
        val newLat = t * startPosition.latitude + (1 - t) * endPosition.latitude
        val newLng = t * startPosition.longitude + (1 - t) * endPosition.longitude
        val latLngToMove = LatLng(newLat, newLng)
        // Uses a 0.1 m tolerance with rhumb-line segments; points off the path leave the marker
        // where it is.
        if (PolyUtil.isLocationOnPath(latLngToMove, path, false, 0.1)) {
            marker.position = latLngToMove

            if (null != listener) {
                val rotation = BearingUtils.computeBearing(marker.position, startPosition)
                val bearing = Bearing(latLngToMove, rotation.toFloat().toDouble())
                listener.onBearingChanged(bearing, null, null)
            }
        }

        // Repeat till progress is complete.
        if (t < 1) {
            // Post again 25ms later.
            controller.handler.postDelayed(this, 25L)
        }
    }
}
