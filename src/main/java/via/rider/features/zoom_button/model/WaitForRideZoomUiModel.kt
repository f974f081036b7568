/*
 * Zoom button shown while waiting for the ride, mapping each WaitForRideZoomType to an icon and a
 * TalkBack description read from context.resources.
 */
package via.rider.features.zoom_button.model

import android.content.Context
import hinwech.neumunster.R
import via.rider.features.zoom_button.model.type.WaitForRideZoomType

internal class WaitForRideZoomUiModel(
    override val zoomType: WaitForRideZoomType,
) : VisibleZoomButtonUIModel<WaitForRideZoomType>() {
    override fun getIconResId(): Int =
        when (zoomType) {
            // PICKUP_AND_VAN has its own van-focus icon but shares the van-route description used
            // by the in-ride VAN_AND_DROPOFF case.
            WaitForRideZoomType.PICKUP_AND_VAN -> R.drawable.plex_van_focus
            WaitForRideZoomType.PICKUP_AND_LOCATION -> R.drawable.ic_plex_focus_center
        }

    /**
     * The exhaustive when chooses the resource id first and a single getString call resolves it.
     */
    override fun getContentDescription(context: Context): String = context.resources.getString(
        when (zoomType) {
            WaitForRideZoomType.PICKUP_AND_VAN -> R.string.talkback_zoom_van_route
            WaitForRideZoomType.PICKUP_AND_LOCATION -> R.string.talkback_zoom_my_location
        },
    )
}
