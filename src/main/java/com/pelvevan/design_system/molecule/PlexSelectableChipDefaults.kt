/*
 * Maps a selectable chip's state to its shape, border and colors from the Plex theme, and styles a
 * null state like ENABLED. The border and color lookups read the theme, so they must be called
 * from composition.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme

object PlexSelectableChipDefaults {

    /**
     * Built once and shared by every chip, because getShape returns this same instance.
     */
    private val shape: RoundedCornerShape = RoundedCornerShape(24.dp)

    fun getShape() = shape

    @Composable
    fun border(
        state: SelectableChipState?
    ): BorderStroke = when (state) {
        SelectableChipState.ENABLED, null -> defaultBorder
        SelectableChipState.SELECTED -> selectedBorder
        SelectableChipState.DISABLED -> disabledBorder
    }

    @Composable
    fun backgroundColor(
        state: SelectableChipState?
    ): Color = when (state) {
        SelectableChipState.ENABLED, null -> AppTheme.PlexTheme.colors().backgroundPrimary()
        SelectableChipState.SELECTED -> AppTheme.PlexTheme.colors().backgroundSelected()
        SelectableChipState.DISABLED -> AppTheme.PlexTheme.colors().backgroundDisabled()
    }

    @Composable
    fun contentColor(
        state: SelectableChipState?
    ): Color = when (state) {
        SelectableChipState.ENABLED, null -> AppTheme.PlexTheme.colors().contentPrimary()
        SelectableChipState.SELECTED -> AppTheme.PlexTheme.colors().contentSelected()
        // Disabled content keeps the ENABLED primary color, and disabledBorder matches
        // defaultBorder, so only the background sets a disabled chip apart.
        SelectableChipState.DISABLED -> AppTheme.PlexTheme.colors().contentPrimary()
    }

    /**
     * Each of these getters builds a new 1dp stroke from the current theme colors on every read.
     */
    val defaultBorder: BorderStroke
        @Composable get() = BorderStroke(
            1.dp,
            AppTheme.PlexTheme.colors().borderDefault(),
        )

    val selectedBorder: BorderStroke
        /**
         * The selected outline reuses the selected content color, so the border and the content
         * share one color.
         */
        @Composable get() = BorderStroke(
            1.dp,
            AppTheme.PlexTheme.colors().contentSelected(),
        )

    val disabledBorder: BorderStroke
        @Composable get() = BorderStroke(
            1.dp,
            AppTheme.PlexTheme.colors().borderDefault(),
        )
}
