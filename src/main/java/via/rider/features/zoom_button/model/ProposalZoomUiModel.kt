/*
 * Zoom button for the proposal screen, driven by a ZoomTarget; the two targets matched here get
 * their own icon and description, and every other target gets fallback values.
 */
package via.rider.features.zoom_button.model

import android.content.Context
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.features.proposal.zoom.ZoomTarget

/**
 * UI model for proposal zoom button.
 */
internal class ProposalZoomUiModel(
    override val zoomType: ZoomTarget
) : VisibleZoomButtonUIModel<ZoomTarget>() {

    override fun getIconResId(): Int {
        // ZoomTarget is matched by subtype with is-checks, so the else branch is needed; any
        // unmatched target shows the focus-center icon, the same as origin-and-pickup.
        return when (zoomType) {
            is ZoomTarget.ZoomOnOriginAndPickup -> R.drawable.ic_plex_focus_center
            is ZoomTarget.ZoomOnOriginAndDestination -> R.drawable.ic_plex_route
            else -> R.drawable.ic_plex_focus_center
        }
    }

    override fun getContentDescription(context: Context): String {
        // The cast to ViaRiderApplication throws if the application context is of another type.
        val localizedContext = (context.applicationContext as ViaRiderApplication).getLocalizedResources()
        return when (zoomType) {
            is ZoomTarget.ZoomOnOriginAndPickup -> 
                localizedContext.getString(R.string.talkback_proposal_zoom_origin_pickup)
            is ZoomTarget.ZoomOnOriginAndDestination -> 
                localizedContext.getString(R.string.talkback_proposal_zoom_origin_destination)
            else -> ""
        }
    }
}
