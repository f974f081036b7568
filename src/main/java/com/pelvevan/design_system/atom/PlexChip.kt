/*
 * Renders a Material chip whose clickability, shape, colors and border are chosen from ChipType
 * and ChipShape. An explicit customShape or colors always wins, while customBorder applies only to
 * types without a dedicated border. The chosen values go into a single Chip call, which wraps the
 * caller's content in a padded Row. Child semantics are merged and then cleared. When
 * contentDescription is non-null, the node is rebuilt as a button with selection state, disabled
 * state and a click action that calls the same onClick as the chip.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ChipColors
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.pelvevan.design_system.AppTheme

/**
 * Only onClick and content must be supplied. contentPadding defaults to vertical-only padding
 * taken from the theme spacing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlexChip(
    modifier: Modifier = Modifier,
    type: ChipType = ChipType.ENABLED,
    contentDescription: String? = null,
    onClick: () -> Unit,
    shape: ChipShape = ChipShape.Round,
    border: Boolean = true,
    colors: ChipColors? = null,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    contentPadding: PaddingValues = PaddingValues(
        vertical = AppTheme.PlexTheme.spacing().chipVerticalPadding
    ),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    customShape: Shape? = null,
    customBorder: BorderStroke? = null,
    extraModifier: Modifier? = null,
    icon: @Composable (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) {
    // Only these types make the chip clickable
    val isEnabled = type in setOf(ChipType.ENABLED, ChipType.ENABLED_SELECTED, ChipType.GLASS)

    // customShape overrides shape; otherwise Round maps to the large shape and Rectangle to the
    // small one.
    val chipShape: Shape = customShape ?: when (shape) {
        ChipShape.Round -> PlexChipDefaults.largeShape
        ChipShape.Rectangle -> PlexChipDefaults.smallShape
    }

    // Explicit colors replace the type-based choice, and ENABLED or any unlisted type falls back
    // to the default colors.
    val chipColors = colors ?: when (type) {
        ChipType.DISABLED -> PlexChipDefaults.disabledChipColors
        ChipType.DISABLED_NO_COLOR_CHANGE -> PlexChipDefaults.disabledNoColorChangeChipColors
        ChipType.ENABLED_SELECTED -> PlexChipDefaults.selectedChipColors
        ChipType.GLASS -> PlexChipDefaults.glassChipColors
        else -> PlexChipDefaults.defaultChipColors
    }

    // Branch order matters: border = false or GLASS removes the border even when customBorder is
    // set, and DISABLED or ENABLED_SELECTED ignore customBorder, so only other types, such as
    // DISABLED_NO_COLOR_CHANGE, use it.
    val chipBorder: BorderStroke? = when {
        !border || type == ChipType.GLASS -> null
        type == ChipType.DISABLED -> PlexChipDefaults.disabledBorder
        type == ChipType.ENABLED_SELECTED -> PlexChipDefaults.selectedBorder
        else -> customBorder ?: PlexChipDefaults.defaultBorder
    }

    // extraModifier is chained after the caller's modifier, so its elements come later in the
    // chain.
    val baseModifier = if (extraModifier != null) {
        modifier.then(extraModifier)
    } else {
        modifier
    }
    // Expose the chip as a single accessible button node when a description is given
    val semanticsModifier = baseModifier
        .semantics(mergeDescendants = true) {}
        .clearAndSetSemantics {
            // With a null description this block sets nothing, so the chip and its content expose
            // no semantics properties.
            if (contentDescription != null) {
                this.contentDescription = contentDescription
                this.role = Role.Button
                this.selected = type == ChipType.ENABLED_SELECTED
                // isEnabled is false for any type outside the three enabled ones, for example
                // DISABLED.
                if (!isEnabled) {
                    this.disabled()
                }
                // The cleared semantics include the chip's own click action, so it is set here
                // again.
                this.onClick(label = null) {
                    // Returning true reports the accessibility click as handled.
                    onClick()
                    true
                }
            }
        }

    // Because enabled is isEnabled, touch clicks reach onClick only for ENABLED, ENABLED_SELECTED
    // and GLASS.
    Chip(
        onClick = onClick,
        modifier = semanticsModifier,
        enabled = isEnabled,
        interactionSource = interactionSource,
        shape = chipShape,
        border = chipBorder,
        colors = chipColors,
        leadingIcon = icon,
    ) {
        // contentPadding pads the caller's content inside the chip, laid out with the given
        // arrangement and alignment.
        Row(
            modifier = Modifier.padding(contentPadding),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
        ) {
            content()
        }
    }
}
