package com.pelvevan.design_system.atom

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Card filled with [colorScheme] and rounded by [shape]. A card that [isClickable] reads as one
 * element to screen readers; otherwise its rows stay separate.
 */
@Composable
fun PlexCard(
    modifier: Modifier = Modifier,
    colorScheme: Color,
    shape: Dp,
    isClickable: Boolean = true,
    content: @Composable () -> Unit
) = PlexCard(modifier = modifier, containerColor = colorScheme, cornerRadius = shape, enabled = isClickable, content = content)
