/*
 * Zoom button for the idle state whose type defaults to CURRENT_LOCATION; its icon and spoken
 * description are fixed and ignore zoomType.
 */
package via.rider.features.zoom_button.model

import android.content.Context
import hinwech.neumunster.R
import via.rider.features.zoom_button.model.type.IdleZoomType

/**
 * Zoom button for idle state, focusing on the user's location.
 */
internal class IdleZoomUiModel(
    override val zoomType: IdleZoomType = IdleZoomType.CURRENT_LOCATION,
) : VisibleZoomButtonUIModel<IdleZoomType>() {
    override fun getIconResId(): Int = R.drawable.ic_plex_focus_center

    /**
     * Reads from context.resources, unlike the multi-leg and proposal models, which read the
     * application's localized resources.
     */
    override fun getContentDescription(context: Context): String = context.resources.getString(R.string.talkback_zoom_my_location)
}
