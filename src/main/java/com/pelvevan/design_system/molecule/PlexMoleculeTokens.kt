/*
 * Sizes, states and shapes shared by the chip, tooltip and arrow molecules; the leading icon scale
 * ties the icon size to a 28dp circle.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme

enum class SelectableChipState { ENABLED, SELECTED, DISABLED }

/** How the leading icon of a selectable chip sits in its circle: inset, or filling it. */
sealed class SelectableChipLeadingIconScale(val iconSize: Dp) {
    /**
     * 16dp inside the 28dp container, leaving 6dp on each side.
     */
    object Contained : SelectableChipLeadingIconScale(16.dp)
    /**
     * Same size as the container, so the icon covers the whole circle.
     */
    object FillCircle : SelectableChipLeadingIconScale(CONTAINER_SIZE)

    companion object {
        private val CONTAINER_SIZE = 28.dp
        fun containerSize() = CONTAINER_SIZE
    }
}

sealed class ArrowPosition {
    object Top : ArrowPosition()
    object Bottom : ArrowPosition()
}

object PlexTooltipTokens {
    /**
     * Both read PlexTheme at each call, so they follow the current theme values.
     */
    fun shape() = RoundedCornerShape(PlexTheme.dimensions.cornerRadius)
    fun padding() = PlexTheme.spacing.medium
}
