/*
 * Two thin layers over PlexChip that fill its icon slot with a PlexIcon padded from the start and
 * fill its content with chip-label text. PaymentChip maps a boolean to the chip type and lets the
 * caller set the colours, padding and icon size. IconChip takes the type directly, keeps the
 * chip's defaults and can add a trailing icon after the text.
 */
package com.pelvevan.design_system.molecule

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ChipColors
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.ChipType
import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexChip
import com.pelvevan.design_system.atom.PlexIcon

/** Chip with a leading icon and a one-line label, e.g. a payment method or an action. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PaymentChip(
    modifier: Modifier = Modifier,
    text: String,
    icon: IconSource<*>,
    iconSize: Dp = PlexTheme.dimensions.iconSizeSmall,
    enabled: Boolean = true,
    colors: ChipColors? = null,
    contentPadding: PaddingValues = PaddingValues(vertical = PlexTheme.spacing.extraSmall),
    onClick: () -> Unit,
    contentDescription: String? = null
) = PlexChip(
    modifier = modifier,
    type = if (enabled) ChipType.ENABLED else ChipType.DISABLED,
    contentDescription = contentDescription,
    onClick = onClick,
    colors = colors,
    contentPadding = contentPadding,
    icon = { PlexIcon(iconSource = icon, modifier = Modifier.padding(start = PlexTheme.spacing.small).size(iconSize)) }
) {
    // Kept to one line and cut with an ellipsis, so a long label never makes the chip taller.
    Text(text = text, style = PlexTheme.typography.chipLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * IconChip passes no colours or padding, so PlexChip's own defaults apply.
 */
object PaymentChipComposable {
    /** Chip with a leading icon, a label and an optional trailing icon (e.g. a chevron). */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun IconChip(
        modifier: Modifier = Modifier,
        type: ChipType = ChipType.ENABLED,
        icon: IconSource<*>,
        text: String,
        overflow: TextOverflow = TextOverflow.Ellipsis,
        maxLines: Int = 1,
        @DrawableRes trailingIcon: Int? = null,
        onClick: () -> Unit,
        contentDescription: String? = null
    ) = PlexChip(
        modifier = modifier,
        type = type,
        contentDescription = contentDescription,
        onClick = onClick,
        icon = { PlexIcon(iconSource = icon, modifier = Modifier.padding(start = PlexTheme.spacing.small).size(PlexTheme.dimensions.iconSizeSmall)) }
    ) {
        // maxLines and overflow come from the caller, and their defaults match PaymentChip's
        // single ellipsized line.
        Text(text = text, style = PlexTheme.typography.chipLabel, maxLines = maxLines, overflow = overflow)
        // Drawn only when a drawable is given, after the label inside the chip content and at the
        // small icon size.
        trailingIcon?.let {
            PlexIcon(it, Modifier.padding(start = PlexTheme.spacing.extraSmall).size(PlexTheme.dimensions.iconSizeSmall))
        }
    }
}
