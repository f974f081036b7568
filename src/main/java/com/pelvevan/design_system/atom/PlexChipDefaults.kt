/*
 * Supplies chip shapes, borders and color sets, taken from the current PlexTheme colors or, for
 * the glass style, from fixed DesignTokens values. The color and border properties are composable
 * getters, so they are rebuilt on each read inside composition and follow the active theme; the
 * two shapes are plain values built once.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ChipColors
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.DesignTokens
import com.pelvevan.design_system.PlexTheme

/**
 * Contains the default values for [PlexChip].
 */
@OptIn(ExperimentalMaterialApi::class)
object PlexChipDefaults {

    val smallShape = RoundedCornerShape(12.dp)

    val largeShape = RoundedCornerShape(20.dp)

    val defaultChipColors: ChipColors
        @Composable get() =
            ChipDefaults.chipColors(
                backgroundColor = PlexTheme.colors.surface,
                contentColor = PlexTheme.colors.onSurface
            )

    val defaultBorder: BorderStroke
        @Composable get() =
            BorderStroke(
                1.dp, PlexTheme.colors.outline
            )

    /**
     * Only the content color and the disabled background are set; every other slot keeps the
     * ChipDefaults value.
     */
    val disabledChipColors: ChipColors
        @Composable get() =
            ChipDefaults.chipColors(
                contentColor = PlexTheme.colors.disabled,
                disabledBackgroundColor = PlexTheme.colors.disabledContent
            )

    /**
     * The enabled and disabled slots use the same surface and onSurface colors, so a disabled chip
     * looks like an enabled one.
     */
    val disabledNoColorChangeChipColors: ChipColors
        @Composable get() =
            ChipDefaults.chipColors(
                backgroundColor = PlexTheme.colors.surface,
                contentColor = PlexTheme.colors.onSurface,
                disabledBackgroundColor = PlexTheme.colors.surface,
                disabledContentColor = PlexTheme.colors.onSurface
            )

    val selectedChipColors: ChipColors
        @Composable get() =
            ChipDefaults.chipColors(
                backgroundColor = PlexTheme.colors.selectedContainer,
                contentColor = PlexTheme.colors.onSelectedContainer
            )

    val selectedBorder: BorderStroke
        @Composable get() =
            BorderStroke(
                1.dp, PlexTheme.colors.selectedOutline
            )

    /**
     * Same 1.dp width as defaultBorder and selectedBorder; only the color differs, being
     * Color.Unspecified rather than a theme color.
     */
    val disabledBorder: BorderStroke
        @Composable get() =
            BorderStroke(
                1.dp, Color.Unspecified
            )

    /**
     * The glass surface token is copied with alpha 0.6, so the background is partly see-through.
     */
    val glassChipColors: ChipColors
        @Composable get() =
            ChipDefaults.chipColors(
                backgroundColor = DesignTokens.GlassColorsDefaults.surface.copy(0.6f),
                contentColor = DesignTokens.GlassColorsDefaults.onSurface
            )
}
