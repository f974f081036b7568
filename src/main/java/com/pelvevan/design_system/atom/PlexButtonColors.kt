/*
 * Defines the button colour contract, and a data class that picks the fill, content and border
 * colour from the enabled flag and uses the content colour for the ripple when no highlight is
 * set. Also holds the default height, shape and label style used by call-to-action buttons.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import androidx.compose.material.ButtonColors as MaterialButtonColors

/** Button colours of the design system: Material's fill/content pair plus a border and ripple. */
interface PlexButtonColors : MaterialButtonColors {
    fun borderColor(enabled: Boolean = true): Color?
    val rippleColor: Color
}

/**
 * disableBorderColor defaults to borderColor, so a bordered button keeps the same border when
 * disabled unless a separate colour is given.
 */
data class ButtonColors(
    val enabled: Color,
    val textColor: Color,
    val disabledEnabled: Color,
    val disabledTextColor: Color,
    val borderColor: Color?,
    val disableBorderColor: Color? = borderColor,
    val highlightColor: Color? = null
) : PlexButtonColors {
    /** Borderless colours given by role; [highlightColor] is the pressed ripple. */
    constructor(
        containerColor: Color,
        contentColor: Color,
        highlightColor: Color,
        infoContentColor: Color,
        hoverColor: Color,
        disabledContainerColor: Color
    ) : this(containerColor, contentColor, disabledContainerColor, contentColor, null, null, highlightColor)

    /**
     * rememberUpdatedState keeps one State per call site and updates its value on each
     * recomposition. Readers see a changed flag or colour without getting a new State object.
     */
    @Composable
    override fun backgroundColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) this.enabled else disabledEnabled)

    @Composable
    override fun contentColor(enabled: Boolean): State<Color> =
        rememberUpdatedState(if (enabled) textColor else disabledTextColor)

    override fun borderColor(enabled: Boolean): Color? = if (enabled) borderColor else disableBorderColor

    /**
     * The role-based constructor always sets highlightColor, which becomes the ripple colour. With
     * the primary constructor's null default, the ripple uses textColor instead.
     */
    override val rippleColor: Color get() = highlightColor ?: textColor
}

/** Minimum height, shape and label style of a button. */
interface ApplicationComponentBase {
    fun height(): Dp
    fun shape(): Shape
    fun textStyle(): TextStyle
}

/** The default call-to-action button: 52dp tall, rounded 12dp corners. */
object PlexRoundBox : ApplicationComponentBase {
    override fun height() = 52.dp
    override fun shape() = RoundedCornerShape(12.dp)
    override fun textStyle() = PlexTheme.typography.bodyBold
}
