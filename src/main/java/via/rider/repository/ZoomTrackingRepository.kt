/*
 * Stores the map centering mode as a string in preferences; this class only writes it.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The map's last centering mode (a CenteringButtonType name). */
class ZoomTrackingRepository(context: Context) : BaseRepository(context, "via.rider.repository.ZOOM_TRACKING") {
    fun setZoomMode(zoomMode: String?) = setString(KEY_ZOOM_MODE, zoomMode)

    private companion object {
        const val KEY_ZOOM_MODE = "zoom_mode"
    }
}
