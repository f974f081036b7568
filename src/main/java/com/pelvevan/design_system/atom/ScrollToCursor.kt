package com.pelvevan.design_system.atom

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Rect

// Util function to scroll to cursor of a text field
internal suspend fun scrollToCursor(rect: Rect?, scrollState: ScrollState) {
    // Horizontal scroll to the cursor's left edge in pixels, truncated, so 120.7 becomes 120. A
    // null rect does nothing.
    if (rect != null) scrollState.animateScrollTo(rect.left.toInt())
}
