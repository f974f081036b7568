/*
 * Wraps the Material 3 ModalBottomSheet so that it exists only while a flag says so, gates
 * cancellation through the sheet state, and adds an optional button area under the caller's
 * content. Each dismiss request fans out to three callbacks in a fixed order. The primary button
 * is wrapped in a box that watches taps on the initial pointer pass, so a completed tap on it
 * reports onConfirm alongside whatever the button itself does.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import com.pelvevan.design_system.PlexTheme

/**
 * Modal bottom sheet of the design system, shown while [isVisible]. Dismissing it by scrim, back
 * or swipe calls [onCloseClick] and then [onDismiss]. Optional primary/secondary buttons are laid
 * out below the content side by side ([ButtonArrangement.HORIZONTAL]) or stacked; a tap on the
 * primary button also reports [onConfirm]. [onDismissRequest] is told of a dismissal too;
 * [showDragHandle] and [backgroundColor] override the handle and the container colour. A sheet that
 * is not [isCancellable] cannot be dismissed by the rider.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlexModalBottomSheet(
    isVisible: Boolean,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onCloseClick: () -> Unit = {},
    arrangement: ButtonArrangement? = null,
    primaryButton: (@Composable () -> Unit)? = null,
    secondaryButton: (@Composable () -> Unit)? = null,
    scrimColor: Color = BottomSheetDefaults.ScrimColor,
    containerColor: Color = PlexTheme.colors.sheetBackground,
    skipPartiallyExpanded: Boolean = true,
    draggableEnabled: Boolean = true,
    onViewCreated: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
    showDragHandle: Boolean = draggableEnabled,
    backgroundColor: Color? = null,
    isCancellable: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
    // Nothing is composed while hidden, so the remembered sheet state is dropped and the next show
    // starts from a fresh state.
    if (!isVisible) return
    // confirmValueChange refuses only a move to Hidden, so with isCancellable false the sheet
    // stays shown while expand and partial moves still pass.
    ModalBottomSheet(
        onDismissRequest = {
            onCloseClick()
            onDismiss()
            onDismissRequest()
        },
        sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = skipPartiallyExpanded,
            confirmValueChange = { isCancellable || it != SheetValue.Hidden },
        ),
        sheetGesturesEnabled = draggableEnabled,
        containerColor = backgroundColor ?: containerColor,
        scrimColor = scrimColor,
        dragHandle = if (showDragHandle) ({ BottomSheetDefaults.DragHandle() }) else null
    ) {
        // Runs once each time the sheet content enters composition, that is once per show, and not
        // on recompositions.
        LaunchedEffect(Unit) { onViewCreated() }
        content()
        // The button area is laid out only when at least one button is given.
        if (primaryButton != null || secondaryButton != null) {
            // Takes its modifier from the layout below, so the row can give it a weight and the
            // column full width; with no primary button it draws nothing.
            val primary: @Composable (Modifier) -> Unit = { modifier ->
                primaryButton?.let {
                    // Keyed on onConfirm so that a new callback restarts the gesture loop instead
                    // of leaving the old one in use.
                    Box(modifier.pointerInput(onConfirm) {
                        awaitEachGesture {
                            // The Initial pass sees the down before the button does, and
                            // requireUnconsumed false still counts it if the button consumes it;
                            // nothing is consumed here, so the button's own click still works.
                            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                            // A null result means the gesture was cancelled, for example by
                            // dragging outside, so only a finished tap confirms.
                            if (waitForUpOrCancellation(PointerEventPass.Initial) != null) onConfirm()
                        }
                    }) { it() }
                }
            }
            val padding = Modifier.padding(horizontal = PlexTheme.spacing.medium, vertical = PlexTheme.spacing.small)
            // A null arrangement, like any value other than HORIZONTAL, stacks the buttons.
            if (arrangement == ButtonArrangement.HORIZONTAL) {
                // Each button gets weight 1f, so two buttons split the row evenly and a lone
                // button fills it.
                Row(padding.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PlexTheme.spacing.small)) {
                    // The secondary comes first, which puts the primary at the end of the row.
                    secondaryButton?.let { Box(Modifier.weight(1f)) { it() } }
                    primary(Modifier.weight(1f))
                }
            } else {
                Column(padding.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(PlexTheme.spacing.small)) {
                    // Stacked, the primary goes on top at full width, while the secondary below
                    // keeps its own width.
                    primary(Modifier.fillMaxWidth())
                    secondaryButton?.invoke()
                }
            }
        }
    }
}
