/*
 * Measures the two proposal map markers as IconAnchor extents. The pickup chip is measured by
 * rendering its view to a bitmap, and the origin dot from its drawable's intrinsic size.
 */
package via.rider.features.proposal.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import via.rider.features.common.extension.toBitmap
import via.rider.features.map.ProposalPickupMarkerModel
import via.rider.features.map.ui.markers.ProposalPickupMarkerView

/** The pickup chip hangs above its point (bottom-centre anchor); it is never wider than the map. */
class MeasurePickupMarkerUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    fun measure(marker: ProposalPickupMarkerModel, availableWidth: Int): IconAnchor {
        // Builds the chip view from the marker model and renders it only to read its size.
        val bitmap = ProposalPickupMarkerView(
            context = context,
            type = marker.proposalType,
            icon = marker.icon,
            proposalColor = marker.proposalColor,
            pickupText = marker.address,
            pickupTime = marker.pickupTime,
            isGone = marker.isExpired,
        ).toBitmap()
        // The width is clamped before halving: a 600 px chip on a 400 px map gives 200 on each
        // side, and the full height reaches upward with nothing below the point.
        val halfWidth = minOf(bitmap.width, availableWidth) / 2
        return IconAnchor(anchorX = halfWidth, anchorY = halfWidth, anchorEndY = bitmap.height, anchorEndX = 0)
    }
}

/** The origin dot is centred on its point. */
class MeasurePointMarkerUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    fun measure(): IconAnchor {
        val dot = ContextCompat.getDrawable(context, R.drawable.proposal_origin_dot)
        val halfWidth = (dot?.intrinsicWidth ?: 0) / 2
        // Integer halving rounds down, so a 15 px dot gives 7 on each side; a missing drawable
        // gives 0 on every side.
        val halfHeight = (dot?.intrinsicHeight ?: 0) / 2
        return IconAnchor(anchorX = halfWidth, anchorY = halfWidth, anchorEndY = halfHeight, anchorEndX = halfHeight)
    }
}
