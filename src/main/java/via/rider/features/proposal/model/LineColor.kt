package via.rider.features.proposal.model

import androidx.compose.ui.graphics.Color

/**
 * Colours of a transit line: the line itself, its badge fill and the badge text.
 */
data class LineColor(
    val color: Color,
    val fillColor: Color,
    val textColor: Color
)
