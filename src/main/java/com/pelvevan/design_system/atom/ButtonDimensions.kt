/*
 * Holds fixed button sizes in dp and sp; only icon sizes and small spacing are public.
 */
package com.pelvevan.design_system.atom

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ButtonDimensions {
    private val buttonHeight = 52.dp
    private val labelFontSize = 14.sp
    val iconSize = 24.dp
    val largeIconSize = 32.dp
    val smallSpacing = 12.dp
}
