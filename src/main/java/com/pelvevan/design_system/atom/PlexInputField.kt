/*
 * Builds a single-line outlined Material text field around caller-owned state. It adds a trailing
 * icon or clear button, a helper or error caption underneath, a read-only click mode driven by the
 * field's interactions, key reporting, and optional platform autofill. Typed edits go from
 * OutlinedTextField's onValueChange into the MutableState and then to onChange. The clear button
 * and autofill use the enter helper, which does the same but puts the cursor at the end. The
 * caller must keep the MutableState alive across recompositions, since the field's text lives only
 * there.
 */
package com.pelvevan.design_system.atom

import androidx.annotation.DrawableRes
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.DpOffset
import com.pelvevan.design_system.PlexTheme
import hinwech.neumunster.R

/**
 * Outlined text input of the design system. [text] holds the field state; every edit is written
 * there and reported through [onChange]. A trailing icon, when given, replaces the clear button,
 * which otherwise shows while there is text (and [showTrailingIcon] is set). A read-only field
 * acts like a button: focusing or tapping it calls [onFieldClick]. Autofilled values go to
 * [onTextDetected] when set, else they are entered like typed text.
 */
@Suppress("DEPRECATION")
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PlexInputField(
    modifier: Modifier = Modifier,
    text: MutableState<TextFieldValue>,
    onChange: (String) -> Unit,
    onKeyEvent: (Int) -> Unit = {},
    label: String? = null,
    placeholder: String? = null,
    helperText: String? = null,
    tint: Color? = null,
    @DrawableRes leadingIcon: Int? = null,
    helperErrorText: String? = null,
    clearIconOnClick: () -> Unit = {},
    @DrawableRes trailingIcon: Int? = null,
    trailingIconDescription: String? = null,
    trailingIconOnClick: (() -> Unit)? = null,
    onFieldClick: (() -> Unit)? = null,
    showTrailingIcon: Boolean = true,
    visualTransformation: VisualTransformation? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    readOnlyField: Boolean = false,
    clearButtonDescription: String? = null,
    autofillTypes: List<AutofillType> = emptyList(),
    onTextDetected: ((String) -> Unit)? = null,
) {
    // The same remembered source is passed to OutlinedTextField, so the collector sees that
    // field's focus and press events.
    val interactionSource = remember { MutableInteractionSource() }
    // Keyed on the source, readOnlyField and onFieldClick. When any of them changes, including a
    // new onFieldClick lambda instance, the running collection is cancelled and restarted with the
    // current values.
    LaunchedEffect(interactionSource, readOnlyField, onFieldClick) {
        interactionSource.interactions.collect(PlexInputFocusCollector(readOnlyField, onFieldClick))
    }
    // enter("abc") sets the text to abc with the cursor collapsed at index 3, then reports "abc".
    // onChange gets only the string, never the selection.
    val enter: (String) -> Unit = { value ->
        text.value = TextFieldValue(value, TextRange(value.length))
        onChange(value)
    }
    val iconSize = PlexTheme.dimensions.iconSize
    // An explicit trailingIcon always wins and hides the clear button. Otherwise the clear icon
    // shows only when showTrailingIcon is set, the field is editable and it holds text, so an
    // empty field has no trailing icon.
    val trailing: TrailingIconState? = when {
        trailingIcon != null -> TrailingIconState.GeneralLeadingIcon(
            trailingIcon, trailingIconDescription, DpOffset.Zero, trailingIconOnClick, iconSize
        )
        showTrailingIcon && !readOnlyField && text.value.text.isNotEmpty() -> TrailingIconState.ClearIcon(
            R.drawable.ic_plex_clear, clearButtonDescription, iconSize, DpOffset.Zero
        ) {
            // Clearing goes through enter, so the state and onChange see the empty string before
            // clearIconOnClick runs.
            enter("")
            clearIconOnClick()
        }
        else -> null
    }

    var fieldModifier = modifier
        .fillMaxWidth()
        .onKeyEvent {
            // The callback gets the platform key code of every key event, presses and releases
            // alike. Returning false leaves the event unconsumed, so typing still reaches the
            // field.
            onKeyEvent(it.nativeKeyEvent.keyCode)
            false
        }
    if (autofillTypes.isNotEmpty()) {
        val autofill = LocalAutofill.current
        val autofillTree = LocalAutofillTree.current
        // Remembered per autofillTypes list. A filled value goes to onTextDetected when that is
        // non-null; its Unit result is non-null, so the elvis branch is skipped. Otherwise the
        // value enters the field through enter.
        val node = remember(autofillTypes) { AutofillNode(autofillTypes) { onTextDetected?.invoke(it) ?: enter(it) } }
        DisposableEffect(node) {
            // The node joins the autofill tree while the field is composed. On dispose, any
            // pending request is cancelled and the node is removed by id, so the tree does not
            // keep nodes for fields no longer shown.
            autofillTree += node
            onDispose {
                autofill?.cancelAutofillForNode(node)
                autofillTree.children.remove(node.id)
            }
        }
        // The node's bounding box tracks the field's position in the window, so the autofill
        // service knows where the field is. Gaining focus requests autofill and losing focus
        // cancels it.
        fieldModifier = fieldModifier
            .onGloballyPositioned { node.boundingBox = it.boundsInWindow() }
            .onFocusChanged {
                if (it.isFocused) autofill?.requestAutofillForNode(node) else autofill?.cancelAutofillForNode(node)
            }
    }

    Column {
        // isError turns on whenever error text is passed, even an empty string. A null
        // visualTransformation shows the text unchanged.
        OutlinedTextField(
            value = text.value,
            onValueChange = {
                text.value = it
                onChange(it.text)
            },
            modifier = fieldModifier,
            readOnly = readOnlyField,
            textStyle = PlexTheme.typography.body,
            label = label?.let { { Text(it) } },
            placeholder = placeholder?.let { { Text(it, color = PlexTheme.colors.textPlaceholder) } },
            leadingIcon = leadingIcon?.let { { PlexIcon(it, tint = tint ?: PlexTheme.colors.iconSecondary) } },
            trailingIcon = trailing?.content(),
            isError = helperErrorText != null,
            visualTransformation = visualTransformation ?: VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            singleLine = true,
            interactionSource = interactionSource,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                textColor = PlexTheme.colors.textPrimary,
                cursorColor = PlexTheme.colors.primary,
                focusedBorderColor = PlexTheme.colors.primary,
                unfocusedBorderColor = PlexTheme.colors.border,
                focusedLabelColor = PlexTheme.colors.primary,
                unfocusedLabelColor = PlexTheme.colors.textSecondary,
                errorBorderColor = PlexTheme.colors.error,
                errorLabelColor = PlexTheme.colors.error
            )
        )
        (helperErrorText ?: helperText)?.let {
            // Error text takes the place of helper text and turns the caption the error colour.
            // With neither given, no caption is drawn.
            Text(
                text = it,
                modifier = Modifier.padding(start = PlexTheme.spacing.medium, top = PlexTheme.spacing.extraSmall),
                style = PlexTheme.typography.caption,
                color = if (helperErrorText != null) PlexTheme.colors.error else PlexTheme.colors.textSecondary
            )
        }
    }
}
