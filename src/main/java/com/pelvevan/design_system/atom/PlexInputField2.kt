/*
 * Defines the colour and text-style bundles for the input fields and an outline-free single-line
 * text field built on BasicTextField. One MutableInteractionSource is shared by the text field,
 * the focus collector and the focus state, so the label colour, the clear button and the press
 * handling all follow the same focus. The decoration box puts a label/placeholder column beside a
 * trailing clear button, and each part is shown or hidden from the current value and focus on
 * every recomposition. The caller owns the text: the field only reports edits and clears through
 * onValueChange.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.extension.conditional
import hinwech.neumunster.R

/**
 * Colours of the input fields. The outlined field uses the container, content and outline
 * colours; [PlexInputField2] uses the cursor, the label colours ([labelKey], [focusedLabelKey]
 * while focused) and [backgroundColor] for the placeholder text drawn on the empty field.
 */
data class PlexInputFieldColors(
    val containerColor: Color = PlexTheme.colors.background,
    val contentColor: Color = PlexTheme.colors.textPrimary,
    val focusedOutlineColor: Color = PlexTheme.colors.primary,
    val unfocusedOutlineColor: Color = PlexTheme.colors.border,
    val cursorColor: Color = PlexTheme.colors.textPrimary,
    val backgroundColor: Color = PlexTheme.colors.textPlaceholder,
    val labelKey: Color = PlexTheme.colors.textSecondary,
    val focusedLabelKey: Color = PlexTheme.colors.textSecondary
)

/**
 * Text styles of the input fields: entered text, label and placeholder of [PlexInputField2]; the
 * primary, secondary and additional lines of the outlined field.
 */
data class PlexInputFieldTextStyles(
    val primaryTextStyle: TextStyle = PlexTheme.typography.body,
    val labelTextStyle: TextStyle = PlexTheme.typography.label,
    val placeholderTextStyle: TextStyle = PlexTheme.typography.body,
    val primaryStyle: TextStyle = PlexTheme.typography.body,
    val secondaryStyle: TextStyle = PlexTheme.typography.caption,
    val additionalStyle: TextStyle = PlexTheme.typography.body
)

/**
 * Single-line search field without outline. Empty and unfocused it shows only the placeholder;
 * otherwise the label sits above the text. While focused with text, a clear button (offset by
 * [trailingIconOffSet]) calls [onTrailingIconPress], after emptying the text when
 * [resetTextOnClear]. A press on the field (with TalkBack, its focus) calls
 * [onSpecialFieldCleared]; with TalkBack on, gaining focus also announces [accessibilityAnnouncement].
 */
@Composable
fun PlexInputField2(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onFocusChange: (FocusState) -> Unit = {},
    labelText: String? = null,
    placeHolder: String? = null,
    trailingIconOffSet: DpOffset = DpOffset.Zero,
    trailingIconContentDescription: String? = null,
    trailingIconWidth: Dp = PlexTheme.dimensions.iconSize,
    onTrailingIconPress: () -> Unit = {},
    colors: PlexInputFieldColors = PlexInputFieldColors(),
    resetTextOnClear: Boolean = true,
    textStyles: PlexInputFieldTextStyles = PlexInputFieldTextStyles(),
    onSpecialFieldCleared: (() -> Unit)? = null,
    testTags: PlexInputFieldTestTags = PlexInputFieldTestTags(),
    talkBackEnabled: Boolean = false,
    accessibilityAnnouncement: String? = null
) {
    // Remembered so the same source survives recompositions; a new one would lose the focus state
    // and restart the collector below.
    val interactionSource = remember { MutableInteractionSource() }
    // Restarts when any key changes and cancels the old collection, so the collector always works
    // with the current TalkBack flag and callback.
    LaunchedEffect(interactionSource, talkBackEnabled, onSpecialFieldCleared) {
        // Every interaction of the field, such as focus or press, is handed to
        // PlexInputField2FocusCollector for as long as the composable stays in composition.
        interactionSource.interactions.collect(PlexInputField2FocusCollector(talkBackEnabled, onSpecialFieldCleared))
    }
    // Read from the same source that BasicTextField gets, so it turns true when this field takes
    // focus; it drives the label colour and the clear button.
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Taken during composition because the onFocusChanged lambda below runs outside it and cannot
    // read composition locals.
    val view = LocalView.current
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // The caller hears every focus change, losses included, before any announcement is
                // made.
                onFocusChange(it)
                // Announces only on gaining focus, and only when the caller says TalkBack is on
                // and gives a text; a null text or a focus loss stays silent.
                if (it.isFocused && talkBackEnabled && accessibilityAnnouncement != null) {
                    view.announceForAccessibility(accessibilityAnnouncement)
                }
            }
            .conditional(testTags.textId.isNotEmpty()) { testTag(testTags.textId) },
        textStyle = textStyles.primaryTextStyle,
        singleLine = true,
        cursorBrush = SolidColor(colors.cursorColor),
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Takes the width left over by the clear button, so a long text never pushes the
                // button off the row.
                Column(Modifier.weight(1f)) {
                    // With no label text nothing is drawn here; a focused but empty field shows
                    // the label and the placeholder together.
                    if (labelText != null && (isFocused || value.isNotEmpty())) {
                        Text(
                            text = labelText,
                            modifier = Modifier.conditional(testTags.labelId.isNotEmpty()) { testTag(testTags.labelId) },
                            style = textStyles.labelTextStyle,
                            color = if (isFocused) colors.focusedLabelKey else colors.labelKey
                        )
                    }
                    // The placeholder and the editable text share this box, so the placeholder
                    // sits in the text's own place under the cursor.
                    Box {
                        // Disappears with the first typed character, whatever the focus.
                        if (value.isEmpty() && placeHolder != null) {
                            Text(
                                text = placeHolder,
                                modifier = Modifier.conditional(testTags.placeholderId.isNotEmpty()) { testTag(testTags.placeholderId) },
                                style = textStyles.placeholderTextStyle,
                                color = colors.backgroundColor,
                                maxLines = 1
                            )
                        }
                        // BasicTextField expects innerTextField to be called once inside its
                        // decoration box; without this call no text or cursor would be drawn.
                        innerTextField()
                    }
                }
                // Losing focus hides the button even when text remains, and an empty value hides
                // it while focused.
                if (isFocused && value.isNotEmpty()) {
                    // The clear icon is built from the shared clear drawable plus the caller's
                    // description, width and offset; content() returns a composable that is
                    // invoked at once.
                    TrailingIconState.ClearIcon(
                        R.drawable.ic_plex_clear, trailingIconContentDescription, trailingIconWidth, trailingIconOffSet
                    ) {
                        // The empty value is reported before the press callback runs; with
                        // resetTextOnClear false the text stays and only the callback fires.
                        if (resetTextOnClear) onValueChange("")
                        onTrailingIconPress()
                    }.content()()
                }
            }
        }
    )
}
