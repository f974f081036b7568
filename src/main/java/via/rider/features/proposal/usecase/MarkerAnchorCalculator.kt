/*
 * Finds the anchor for the walking-duration chip marker icon by rendering a label view with the
 * marker text and the theme's brand color, then reading the resulting bitmap size.
 */
package via.rider.features.proposal.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.features.map.ProposalWalkingDurationChipMarker
import via.rider.features.map.ui.markers.LabelMarkerView

class MarkerAnchorCalculator @Inject constructor(@ApplicationContext private val context: Context) {

    fun computeMarkerAnchor(
        marker: ProposalWalkingDurationChipMarker,
    ): IconAnchor {
        val primaryColor =
            DesignSystemTheme.getInstance().getTheme().brandBaseColor().toArgb()
        // A fresh view is built on each call, so the measured size depends on
        // marker.minutesToWalkText and the color passed in.
        val labelMarkerView =
            LabelMarkerView(
                context,
                marker.minutesToWalkText,
                primaryColor
            )
        val widthImageAsPin = labelMarkerView.bitmap
        // Anchor sits at the horizontal center of the bitmap
        return IconAnchor(
            anchorX = widthImageAsPin.width / 2,
            anchorY = widthImageAsPin.width / 2,
            anchorEndY = widthImageAsPin.height,
            anchorEndX = 0
        )
    }
}
