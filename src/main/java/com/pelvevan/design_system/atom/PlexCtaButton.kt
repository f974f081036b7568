package com.pelvevan.design_system.atom

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.extension.conditional

/**
 * The `PlexCtaButton` composable is a call-to-action button that allows the user to take an action.
 *
 * @param title Text to be displayed in the button.
 * @param iconRes Optional icon displayed after the title.
 * @param subtitle Optional subtext displayed below the title, only shown when a title is set.
 * @param contentPadding Padding around the title/subtitle column; defaults to the theme spacing.
 * @param leadingContent Optional content that replaces the title/subtitle column.
 * @param modifier Modifier for the button layout.
 * @param dimens Button minimum height, shape and text style, default is [PlexRoundBox].
 * @param isSecondaryDisabled When true, the button does not fill the available width.
 * @param buttonColors Colors used for the button appearance.
 * @param isEnabled Whether the button is enabled.
 * @param isLoading Whether the button should show a loading indicator; clicks are disabled while loading.
 * @param onClick Callback invoked when the button is clicked.
 * @param trailingIcon Optional state; when provided, a timer progress overlay is shown, visible while the value is true.
 * @param progressTimeMillis Time taken for progress indicator to be animated in milli seconds
 * @param progressAlpha Progress the timer overlay starts from.
 * @param onZeroProgress Callback invoked when progress reaches zero
 * @param contentDescription Accessibility content description for screen reader only
 * @param subtitlePadding Padding applied to the content inside the button.
 */
@Composable
fun PlexCtaButton(
    title: String? = null,
    @DrawableRes iconRes: Int? = null,
    subtitle: String? = null,
    contentPadding: PaddingValues? = null,
    leadingContent: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    dimens: ApplicationComponentBase = PlexRoundBox,
    isSecondaryDisabled: Boolean = false,
    buttonColors: PlexButtonColors,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    onClick: (() -> Unit)? = {},
    trailingIcon: State<Boolean>? = null,
    progressTimeMillis: Int = 0,
    progressAlpha: Float = 1f,
    onZeroProgress: () -> Unit = {},
    contentDescription: String? = null,
    subtitlePadding: PaddingValues = PaddingValues(PlexTheme.spacing.buttonPadding)
) {
    // The same source is given to `Button` and to `clickable`, so press state and the custom
    // ripple both come from one set of interactions.
    val interactionSource = remember { MutableInteractionSource() }

    // Loading blocks clicks even when `isEnabled` is true.
    val isButtonClickable = isEnabled && isLoading.not()

    // `height(IntrinsicSize.Min)` gives the content a bounded height, which lets the timer
    // overlay's `fillMaxSize` match the button instead of growing. `clip` comes before `border`,
    // so the border is drawn inside the same shape.
    val modifierWithSemantics = modifier
        .conditional(condition = !isSecondaryDisabled) {
            Modifier.fillMaxWidth()
        }
        .defaultMinSize(minHeight = dimens.height())
        .height(IntrinsicSize.Min)
        .clip(dimens.shape())
        .conditional(condition = (buttonColors.borderColor() != null)) {
            // The `let` repeats the null check because `borderColor()` is a call and cannot be
            // smart-cast. `Modifier` is the fallback.
            buttonColors.borderColor()?.let {
                Modifier.border(
                    width = 1.dp,
                    color = it,
                    shape = dimens.shape()
                )
            } ?: Modifier
        }
        // A content description replaces the button's semantics for screen readers.
        .conditional(condition = (contentDescription != null)) {
            // `clearAndSetSemantics` drops every child description, including the title's, so the
            // role, click action and disabled state are set here again.
            contentDescription?.let {
                Modifier.clearAndSetSemantics {
                    role = Role.Button
                    this.contentDescription = it
                    if (!isButtonClickable) disabled()
                    this.onClick(label = null) {
                        onClick?.invoke()
                        true
                    }
                }
            } ?: Modifier
        }

    Button(
        onClick = { onClick?.invoke() },
        modifier = modifierWithSemantics
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    bounded = true,
                    color = buttonColors.rippleColor
                ),
                enabled = isButtonClickable,
                onClick = { onClick?.invoke() },
            ),
        enabled = isButtonClickable,
        interactionSource = interactionSource,
        elevation = CtaButtonDefaults.defaultElevation(),
        shape = dimens.shape(),
        colors = buttonColors,
        contentPadding = subtitlePadding,
        content = {
            if (isLoading) {
                // The spinner replaces all content while loading and is hidden from screen
                // readers. Its tint follows `isEnabled`, not `isButtonClickable`, so it keeps the
                // enabled colour.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(18.dp)
                        .clearAndSetSemantics { },
                    color = buttonColors.contentColor(isEnabled).value,
                    strokeWidth = 2.dp
                )
            } else {
                Box(
                    modifier = Modifier.conditional(condition = !isSecondaryDisabled) {
                        Modifier.fillMaxWidth()
                    },
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The overlay is emitted before the text, so the text is drawn on top of the
                    // bar.
                    trailingIcon?.let {
                        TimerAnimation(
                            isStarted = trailingIcon,
                            durationMillis = progressTimeMillis,
                            onZeroProgress = onZeroProgress,
                            progress = progressAlpha
                        )
                    }

                    if (leadingContent != null) {
                        leadingContent()
                    } else {
                        Column(
                            modifier = Modifier.padding(
                                contentPadding ?: PaddingValues(
                                    horizontal = PlexTheme.spacing.contentHorizontal,
                                    vertical = PlexTheme.spacing.contentVertical
                                )
                            ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            title?.let {
                                InlineTextWithIcon(
                                    text = it,
                                    iconRes = iconRes,
                                    isSecondaryDisabled = isSecondaryDisabled,
                                    style = dimens.textStyle()
                                )
                            }

                            // A subtitle is ignored when there is no title.
                            subtitle?.takeIf { title != null }?.let {
                                Text(
                                    text = it,
                                    modifier = Modifier.conditional(condition = !isSecondaryDisabled) { Modifier.fillMaxWidth() },
                                    textAlign = TextAlign.Center,
                                    style = PlexTheme.typography.subtitle
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

@Composable
private fun TimerAnimation(
    isStarted: State<Boolean>,
    durationMillis: Int,
    onZeroProgress: () -> Unit,
    progress: Float = 1f
) {
    // The timer mounts at `progress` because the first target is `progress` with a zero-length
    // tween. Once the flag flips, it runs linearly to 0 over `durationMillis`. For example,
    // progress 0.6 with 5000 ms falls about 0.12 per second, and the default 0 ms jumps straight
    // to zero.
    var isTimerStarted by remember { mutableStateOf(false) }
    // `onZeroProgress` fires only when an animation ends exactly at 0f, so a run that is
    // interrupted before reaching 0 does not fire it.
    val progressContent by animateFloatAsState(
        targetValue = if (isTimerStarted) 0f else progress,
        animationSpec = tween(
            durationMillis = if (isTimerStarted) durationMillis else 0,
            delayMillis = 0,
            easing = LinearEasing
        ),
        finishedListener = { animatedValue ->
            if (animatedValue == 0f) onZeroProgress()
        }
    )

    // `isStarted` only fades the bar between alpha 0.15 and 0. The countdown keeps running while
    // it is false.
    val progressTrackAlpha by animateFloatAsState(
        targetValue = if (isStarted.value) 0.15f else 0f
    )

    // Starts the countdown towards zero once the timer enters composition.
    LaunchedEffect(true) {
        // This runs once per entry into composition. If `trailingIcon` is dropped and passed
        // again, the remembered flag resets and the countdown restarts from `progress`.
        isTimerStarted = true
    }

    Box(
        modifier = Modifier
            .clip(CtaButtonDefaults.shape)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // `fillMaxHeight` makes the indicator a full-height fill of the button rather than a thin
        // line. The transparent background leaves only the remaining portion visible.
        LinearProgressIndicator(
            progress = progressContent,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clearAndSetSemantics { },
            color = PlexTheme.colors.progressIndicator.copy(alpha = progressTrackAlpha),
            backgroundColor = Color.Transparent
        )
    }
}

@Composable
fun InlineTextWithIcon(
    text: String,
    iconRes: Int?,
    isSecondaryDisabled: Boolean,
    style: TextStyle
) {
    // Create an inline content id that serves as key mapping between the text and the
    // component that should be used instead of that placeholder.
    val inlineContentId = "inlineIcon"
    // These ids must match the keys of the `inlineContent` map below.
    val spacerContentId = "inlineSpacer"

    val annotatedString = buildAnnotatedString {
        append(text)
        // Placeholders are appended only when there is an icon, which keeps the string and the
        // `inlineContent` map in step. The bracketed texts are only alternate text.
        iconRes?.let {
            // An empty spacer placeholder of `iconGap` width separates the title from the icon.
            appendInlineContent(spacerContentId, "[spacer]")
            appendInlineContent(inlineContentId, "[icon]")
        }
    }

    val inlineContent = iconRes?.let {
        val density = LocalDensity.current
        val spacerSize = PlexTheme.spacing.iconGap
        val placeholderSize = 24.dp
        val spacerVerticalAlign = PlaceholderVerticalAlign.Center
        // Placeholders are sized in sp. Converting dp with the current density keeps the icon slot
        // at 24 dp whatever the font scale is.
        with(density) {
            mapOf(
                spacerContentId to InlineTextContent(
                    placeholder = Placeholder(
                        width = spacerSize.toSp(),
                        height = placeholderSize.toSp(),
                        placeholderVerticalAlign = spacerVerticalAlign
                    )
                ) { },
                inlineContentId to InlineTextContent(
                    placeholder = Placeholder(
                        width = placeholderSize.toSp(),
                        height = placeholderSize.toSp(),
                        placeholderVerticalAlign = spacerVerticalAlign
                    )
                ) {
                    PlexIcon(
                        iconRes = iconRes,
                        modifier = Modifier.size(size = placeholderSize),
                        tint = PlexTheme.colors.iconTint
                    )
                }
            )
        }
    }

    // The plain title is set as the description so that screen readers get the text without the
    // placeholder alternate text.
    Text(
        text = annotatedString,
        modifier = Modifier
            .semantics { contentDescription = text }
            .conditional(condition = !isSecondaryDisabled) { Modifier.fillMaxWidth() },
        textAlign = TextAlign.Center,
        inlineContent = inlineContent ?: emptyMap(),
        style = style
    )
}
