/*
 * Zoom button shown during a ride, mapping each InRideZoomType to an icon and a TalkBack
 * description.
 */
package via.rider.features.zoom_button.model

import android.content.Context
import hinwech.neumunster.R
import via.rider.features.zoom_button.model.type.InRideZoomType

internal class InRideZoomUiModel(
    override val zoomType: InRideZoomType
) : VisibleZoomButtonUIModel<InRideZoomType>() {

    /**
     * The when is exhaustive over the enum, so a new type stops compiling until it gets an icon
     * here and a description below.
     */
    override fun getIconResId(): Int = when (zoomType) {
        InRideZoomType.VAN_AND_DROPOFF -> R.drawable.ic_plex_route
        InRideZoomType.VAN_LOCATION -> R.drawable.ic_plex_focus_center
    }

    override fun getContentDescription(context: Context): String = context.resources.getString(
        when (zoomType) {
            InRideZoomType.VAN_AND_DROPOFF -> R.string.talkback_zoom_van_route
            // VAN_LOCATION reuses the my-location label and focus-center icon of the idle button.
            InRideZoomType.VAN_LOCATION -> R.string.talkback_zoom_my_location
        }
    )
}
