/*
 * Draws a tappable pill-shaped button whose look follows the active flag: the fill switches
 * between the selected-container and surface colours and the trailing chevron flips, while the
 * caller supplies the icon, the label text and the click handler.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextOverflow
import com.pelvevan.design_system.PlexTheme
import hinwech.neumunster.R

object ActionButton {
    /**
     * Pill-shaped floating button: [iconContent], the label and a chevron that points up while
     * [active] (the list it opens is shown), when the button also takes the selected colour.
     */
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        iconContent: @Composable () -> Unit,
        buttonText: String,
        active: Boolean,
        onClick: () -> Unit
    ) {
        // RoundedCornerShape(50) is a percentage of the smaller side, so the ends stay
        // half-circles at any height. The same shape goes to both shadow and clip, so they trace
        // one outline.
        val shape = RoundedCornerShape(50)
        // Order matters here. clip comes before background and clickable, so the fill and the
        // ripple stay inside the pill. heightIn and padding come after clickable, so the padded
        // area is tappable and the minimum tap height includes the padding.
        Row(
            modifier = modifier
                .shadow(PlexTheme.elevations.elevation, shape)
                .clip(shape)
                .background(if (active) PlexTheme.colors.selectedContainer else PlexTheme.colors.surface)
                .clickable(onClick = onClick)
                .heightIn(min = PlexTheme.dimensions.minTapTargetHeight)
                .padding(horizontal = PlexTheme.spacing.medium, vertical = PlexTheme.spacing.small),
            horizontalArrangement = Arrangement.spacedBy(PlexTheme.spacing.small),
            verticalAlignment = Alignment.CenterVertically
        ) {
            iconContent()
            // One line with an ellipsis keeps a long label from wrapping and making the pill
            // taller.
            Text(
                text = buttonText,
                style = PlexTheme.typography.label,
                color = PlexTheme.colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            PlexIcon(
                if (active) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down,
                Modifier.size(PlexTheme.dimensions.iconSizeSmall),
                PlexTheme.colors.iconSecondary
            )
        }
    }
}
