package com.pelvevan.design_system.atom

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme

/**
 * A modal bottom sheet driven by a caller-held [sheetState], for callers that show, hide and
 * observe the sheet themselves. With [isScrimDismiss] a tap on the dimmed scrim hides the sheet;
 * without it the scrim only blocks touches to the [content] below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlexModalBottomSheet(
    sheetContent: @Composable ColumnScope.() -> Unit,
    sheetState: ModalBottomSheetState,
    isScrimDismiss: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {},
) {
    ModalBottomSheetLayout(
        sheetContent = sheetContent,
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetBackgroundColor = PlexTheme.colors.sheetBackground,
        // An unspecified scrim colour turns off the layout's own tap-to-dismiss scrim.
        scrimColor = if (isScrimDismiss) ModalBottomSheetDefaults.scrimColor else Color.Unspecified,
    ) {
        content()
        if (!isScrimDismiss && sheetState.isVisible) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(ModalBottomSheetDefaults.scrimColor)
                    .pointerInput(Unit) { detectTapGestures { } },
            )
        }
    }
}
