/*
 * Builds an alert sheet by handing visibility, cancel behaviour, button slots, scrim colour and
 * callbacks straight to PlexModalBottomSheet, and fills its content slot with a header row and an
 * optional subtitle. onExpand is passed as onViewCreated. onCollapse is raised from a dispose
 * effect inside the content, so it runs whenever that content leaves composition. The close icon
 * calls the same onCloseClick that the base sheet also receives.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.R
import com.pelvevan.design_system.atom.ButtonArrangement
import com.pelvevan.design_system.atom.PlexModalBottomSheet

/**
 * A styled alert modal bottom sheet with optional title, subtitle and close button. A sheet that is
 * not [isCancellable] stays up on a swipe, a tap outside or Back; [onExpand] and [onCollapse] report
 * the sheet showing and going.
 */
@Composable
fun PlexAlertModalBottomSheet(
    title: String? = null,
    subtitle: String? = null,
    isVisible: Boolean,
    showCloseButton: Boolean = false,
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onCloseClick: () -> Unit = {},
    arrangement: ButtonArrangement? = null,
    primaryButton: @Composable (() -> Unit)? = null,
    secondaryButton: @Composable (() -> Unit)? = null,
    scrimColor: Color = ModalBottomSheetDefaults.scrimColor,
    isCancellable: Boolean = true,
    onCollapse: () -> Unit = {},
    onExpand: () -> Unit = {},
) = PlexModalBottomSheet(
    isVisible = isVisible,
    isCancellable = isCancellable,
    onViewCreated = onExpand,
    onDismiss = onDismiss,
    onConfirm = onConfirm,
    onCloseClick = onCloseClick,
    arrangement = arrangement,
    primaryButton = primaryButton,
    secondaryButton = secondaryButton,
    scrimColor = scrimColor,
) {
    // This is the sheet's content slot. Buttons, confirm and dismiss are wired by
    // PlexModalBottomSheet. The sheet is expanded while its content is shown; it collapses when
    // the content leaves.
    DisposableEffect(Unit) { onDispose { onCollapse() } }
    // Arguments are passed by position, so their order must match AlertSheetContent's parameters:
    // title, subtitle, showCloseButton, onCloseClick.
    AlertSheetContent(title, subtitle, showCloseButton, onCloseClick)
}

/**
 * Emits the header row and then the subtitle as two siblings in the caller's content slot, so how
 * they stack is left to that slot's layout. With no title and no close button, the row is still
 * emitted, but it is empty.
 */
@Composable
private fun AlertSheetContent(
    title: String?,
    subtitle: String?,
    showCloseButton: Boolean,
    onCloseClick: () -> Unit
) {
    // SpaceBetween pushes the title to the start and the close button to the end. When only one of
    // them is shown, it sits at the start. Top alignment keeps the button at the top when a long
    // title wraps to several lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // A null title omits both the text and its padding.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.padding(
                    horizontal = PlexTheme.dimensions.horizontalPadding,
                    vertical = PlexTheme.dimensions.verticalPadding
                ),
                color = PlexTheme.colors.textPrimary,
                style = PlexTheme.typography.title
            )
        }
        // The button's end padding matches the title's start padding, so the two are inset equally
        // from the row's edges.
        if (showCloseButton) {
            // Unspecified tint leaves the drawable's own colours untouched.
            IconButton(
                onClick = onCloseClick,
                modifier = Modifier
                    .padding(top = PlexTheme.dimensions.topPadding, end = PlexTheme.dimensions.horizontalPadding)
                    .size(PlexTheme.dimensions.iconButtonSize),
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = "Close",
                        tint = Color.Unspecified
                    )
                }
            )
        }
    }
    // The subtitle uses horizontalPadding on all four sides, unlike the title, which pairs it with
    // verticalPadding.
    if (subtitle != null) {
        Text(
            text = subtitle, modifier = Modifier.padding(PlexTheme.dimensions.horizontalPadding),
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.body
        )
    }
}
