/*
 * Wraps the Material divider with theme defaults and adds a vertical orientation, turning the
 * chosen orientation into size modifiers before handing everything to the Material component.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme

/**
 * The color default is read from the theme at each call, and indent becomes the Material start
 * indent in either orientation.
 */
@Composable
fun Divider(
    modifier: Modifier = Modifier,
    thickness: Dp = 1.dp,
    color: Color = PlexTheme.colors().divider(),
    orientation: DividerOrientation = DividerOrientation.Horizontal,
    indent: Dp = 0.dp
) {
    // A vertical divider fills the available height and uses the thickness as its width
    val dividerModifier = if (orientation == DividerOrientation.Vertical) {
        modifier
            .fillMaxHeight()
            .width(thickness)
    } else {
        modifier
    }
    // This resolves to the Material overload because startIndent is not a parameter of this
    // function, so it does not recurse.
    Divider(
        modifier = dividerModifier,
        color = color,
        thickness = thickness,
        startIndent = indent
    )
}
