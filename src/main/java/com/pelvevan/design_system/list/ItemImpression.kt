/*
 * Calls onItemViewed when the lazy-list item with the given key appears among the list's visible
 * items.
 */
package com.pelvevan.design_system.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

@Composable
internal fun ItemImpression(
    key: Any,
    lazyListState: LazyListState,
    onItemViewed: () -> Unit
) {
    val isVisible by remember {
        derivedStateOf {
            val visibleItems = lazyListState.layoutInfo.visibleItemsInfo
            visibleItems.any { it.key == key }
        }
    }

    // The effect launches each time isVisible turns true and leaves composition when it turns
    // false, so scrolling the item back into view reports it again.
    if (isVisible) LaunchedEffect(Unit) {
        onItemViewed()
    }
}
