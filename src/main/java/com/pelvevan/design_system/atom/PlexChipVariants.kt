/*
 * Adapts a chip call that names its border, shape, shadow and leading content to the PlexChip
 * overload that takes customBorder, customShape, extraModifier and icon. It can also add a
 * one-line caption under the content.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextOverflow
import com.pelvevan.design_system.PlexTheme

/**
 * Chip drawn with the given [border] and [shape] and the [shadow] modifier, [leadingContent] at
 * its start; a [subText] is shown as a second, smaller line under the content.
 */
@Composable
fun PlexChip(
    modifier: Modifier = Modifier,
    type: ChipType = ChipType.ENABLED,
    subText: String?,
    onClick: () -> Unit,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    border: BorderStroke,
    shape: Shape,
    shadow: Modifier = Modifier,
    leadingContent: (@Composable () -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) = PlexChip(
    modifier = modifier,
    type = type,
    onClick = onClick,
    horizontalArrangement = horizontalArrangement,
    customShape = shape,
    customBorder = border,
    extraModifier = shadow,
    icon = leadingContent
) {
    // Without subText, the content runs directly in the chip's RowScope, unchanged.
    if (subText == null) {
        content()
    } else {
        // weight(1f, fill = false) lets the column shrink to fit beside the other row children
        // without stretching past its own content.
        Column(Modifier.weight(1f, false)) {
            // The Column breaks the chip's row layout, so the content is rebuilt in its own Row
            // with the same horizontal arrangement, centred vertically.
            Row(horizontalArrangement = horizontalArrangement, verticalAlignment = Alignment.CenterVertically, content = content)
            Text(
                text = subText,
                style = PlexTheme.typography.caption,
                color = PlexTheme.colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
