package com.pelvevan.design_system.atom

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.extension.conditional

/** Height, shape and label style of a call-to-action button; [fillWidth] false sizes it to its label. */
open class CtaButtonStyle(
    private val height: Dp,
    private val shape: Shape,
    private val textStyle: () -> TextStyle,
    val fillWidth: Boolean = true
) : ApplicationComponentBase {
    override fun height() = height
    override fun shape() = shape
    override fun textStyle() = textStyle.invoke()
}

/** The standard full-width button; [Inline] is the compact one placed beside other content. */
object PlexCtaButtonStyle : CtaButtonStyle(PlexRoundBox.height(), PlexRoundBox.shape(), { PlexRoundBox.textStyle() }) {
    object Inline : CtaButtonStyle(40.dp, RoundedCornerShape(20.dp), { PlexTheme.typography.label }, fillWidth = false)
}

/**
 * Call-to-action button as screens name its parts: label [text] (or [title]), [colors] (or
 * [buttonColor]), [style], [enabled], [loading]. A tap while disabled goes to [onDisabledClick];
 * [isTimerStarted] shows the countdown overlay running for [timerDuration] ms from [progress].
 */
@Composable
fun PlexCtaButton(
    text: String? = null,
    modifier: Modifier = Modifier,
    title: String? = null,
    @DrawableRes iconRes: Int? = null,
    style: CtaButtonStyle = PlexCtaButtonStyle,
    colors: PlexButtonColors? = null,
    buttonColor: PlexButtonColors? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    contentPadding: PaddingValues? = null,
    targetTestTag: String? = null,
    onDisabledClick: (() -> Unit)? = null,
    isTimerStarted: State<Boolean>? = null,
    timerDuration: Int = 0,
    progress: Float = 1f,
    callback: () -> Unit = {},
    onClick: () -> Unit = callback
) = PlexCtaButton(
    title = text ?: title,
    iconRes = iconRes,
    contentPadding = contentPadding,
    modifier = modifier
        .conditional(targetTestTag != null) { testTag(targetTestTag!!) }
        .conditional(!enabled && onDisabledClick != null) { clickable(onClick = onDisabledClick!!) },
    dimens = style,
    isSecondaryDisabled = !style.fillWidth,
    buttonColors = colors ?: buttonColor ?: CtaButtonDefaults.primaryButtonColors(),
    isEnabled = enabled,
    isLoading = loading,
    onClick = onClick,
    trailingIcon = isTimerStarted,
    progressTimeMillis = timerDuration,
    progressAlpha = progress
)
