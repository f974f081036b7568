/*
 * Zoom button for multi-leg rides that maps each MultiLegZoomType to an icon and a spoken
 * description taken from the application's localized resources.
 */
package via.rider.features.zoom_button.model

import android.content.Context
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.features.zoom_button.model.type.MultiLegZoomType

/**
 * Zoom button UI model for multi-leg ride scenarios.
 *
 * - ROUTE: zoom on the route
 * - LOCATION: zoom on the user's location
 */
internal class MultiLegZoomUiModel(
    override val zoomType: MultiLegZoomType
) : VisibleZoomButtonUIModel<MultiLegZoomType>() {

    /**
     * Exhaustive when over the enum: ROUTE and LOCATION share their icons with the in-ride
     * button's route and van-location cases.
     */
    override fun getIconResId(): Int = when (zoomType) {
        MultiLegZoomType.ROUTE -> R.drawable.ic_plex_route
        MultiLegZoomType.LOCATION -> R.drawable.ic_plex_focus_center
    }

    override fun getContentDescription(context: Context): String {
        // Requires the application context to be a ViaRiderApplication, since the cast throws
        // otherwise; strings come from its localized resources, not from context.resources.
        val localizedContext = (context.applicationContext as ViaRiderApplication).getLocalizedResources()
        return when (zoomType) {
            MultiLegZoomType.ROUTE -> 
                localizedContext.getString(R.string.talkback_zoom_route)
            MultiLegZoomType.LOCATION -> 
                localizedContext.getString(R.string.talkback_zoom_my_location)
        }
    }
}
