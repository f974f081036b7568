/*
 * Supplies the colour sets, shape and elevation for call-to-action buttons, read from AppTheme at
 * composition time. Each colour function builds a fresh ButtonColors from theme tokens, and the
 * aliases and getter properties all return either the primary or the secondary set. The primary
 * set alone picks its label colour at run time, through a contrast check against the primary fill.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.pelvevan.design_system.AppTheme

object CtaButtonDefaults {
    /**
     * The disabled state keeps the same label colour and only halves the fill's alpha.
     */
    @Composable
    fun primaryButtonColors(): ButtonColors =
        ButtonColors(
            enabled = AppTheme.colors.primary,
            textColor = getLabelColor(),
            disabledEnabled = AppTheme.colors.primary.copy(alpha = 0.5f),
            disabledTextColor = getLabelColor(),
            borderColor = AppTheme.colors.primary
        )

    @Composable
    fun secondaryButtonColors(): ButtonColors =
        ButtonColors(
            enabled = AppTheme.colors.surface,
            textColor = AppTheme.colors.onSurface,
            disabledEnabled = AppTheme.colors.onSurfaceDisabled,
            disabledTextColor = AppTheme.colors.textDisabled,
            borderColor = AppTheme.colors.outline
        )

    /**
     * This is the only set here that passes disableBorderColor, so its disabled border differs
     * from its enabled one.
     */
    @Composable
    fun smallSecondaryButtonColors(): ButtonColors =
        ButtonColors(
            enabled = Color.Transparent,
            textColor = AppTheme.colors.onSurfaceSmall,
            disabledEnabled = Color.Transparent,
            disabledTextColor = Color.Transparent,
            borderColor = AppTheme.colors.surface,
            disableBorderColor = AppTheme.colors.dividerSmall
        )

    @Composable
    fun destructiveButtonColors(): ButtonColors =
        ButtonColors(
            enabled = AppTheme.colors.error,
            textColor = AppTheme.colors.textOnPrimary,
            disabledEnabled = AppTheme.colors.errorDisabled,
            disabledTextColor = AppTheme.colors.textOnPrimary,
            borderColor = AppTheme.colors.error
        )

    /**
     * These functions and the two properties below add no colours of their own; each forwards to
     * primaryButtonColors or secondaryButtonColors.
     */
    @Composable
    fun colors(): ButtonColors = primaryButtonColors()

    @Composable
    fun primary(): ButtonColors = primaryButtonColors()

    @Composable
    fun secondaryColors(): ButtonColors = secondaryButtonColors()

    val primaryColors: ButtonColors
        @Composable get() = primaryButtonColors()

    val secondaryColors: ButtonColors
        @Composable get() = secondaryButtonColors()

    /** No fill: the label and border carry the colour, for actions that undo rather than go on. */
    @Composable
    fun industrialOutline(): ButtonColors =
        ButtonColors(
            enabled = Color.Transparent,
            textColor = AppTheme.colors.textPrimary,
            disabledEnabled = Color.Transparent,
            disabledTextColor = AppTheme.colors.textDisabled,
            borderColor = AppTheme.colors.outline
        )

    /**
     * Only the start corners are rounded, so the end edge of the button is square; in
     * right-to-left layouts the rounded side flips.
     */
    val shape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 0.dp,
        bottomEnd = 0.dp,
        bottomStart = 16.dp
    )

    /**
     * All five state elevations are level0, so pressing, hovering, focusing or disabling never
     * changes the button's shadow.
     */
    @Composable
    fun defaultElevation(): ButtonElevation =
        ButtonDefaults.elevation(
            AppTheme.elevations.level0,
            AppTheme.elevations.level0,
            AppTheme.elevations.level0,
            AppTheme.elevations.level0,
            AppTheme.elevations.level0
        )

    // Falls back to a second label color when the primary label lacks WCAG AA contrast (4.5:1).
    @Composable
    private fun getLabelColor(): Color {
        // The ratio runs from 1 to 21, and a result of exactly 4.5 still keeps textOnPrimary
        // because the test is >=; ColorUtils requires the background, here primary, to be fully
        // opaque or it throws.
        return if (ColorUtils.calculateContrast(
                AppTheme.colors.textOnPrimary.toArgb(),
                AppTheme.colors.primary.toArgb()
            ) >= 4.5
        ) {
            AppTheme.colors.textOnPrimary
        } else {
            AppTheme.colors.textOnPrimaryFallback
        }
    }
}
