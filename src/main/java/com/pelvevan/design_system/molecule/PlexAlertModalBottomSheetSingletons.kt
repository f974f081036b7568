/*
 * Holds two composable lambdas as vals inside an object, so every access returns the same stored
 * lambda. One draws a themed close icon at the top center of its container. The other calls
 * PlexAlertModalBottomSheet with fixed text, the visible and close-button flags set to true, and
 * callbacks that do nothing.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.Icons2

object PlexAlertModalBottomSheetSingletons {

    @Composable
    private fun closeIcon() {
        // Filling all available space with TopCenter alignment pins the icon to the top middle of
        // whatever hosts it, not its top-left corner.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopCenter
        ) {
            Image(
                painter = painterResource(Icons2.close),
                contentDescription = "close",
                modifier = Modifier.size(PlexTheme.dimens().iconSize())
            )
        }
    }

    @Composable
    private fun sheetContent() {
        // onDismiss and onConfirm are empty, so taps on this sheet change no state.
        PlexAlertModalBottomSheet(
            title = "Title",
            subtitle = "Message",
            isVisible = true,
            showCloseButton = true,
            onDismiss = {},
            onConfirm = {},
        )
    }

    /**
     * Held as a val in an object, so callers reuse one lambda instance instead of building a new
     * one per use.
     */
    val closeIconLambda: @Composable () -> Unit = { closeIcon() }
    private val sheetContentLambda: @Composable () -> Unit = { sheetContent() }
}
