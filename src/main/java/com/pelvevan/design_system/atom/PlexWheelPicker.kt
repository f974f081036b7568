/*
 * Draws a vertical wheel picker. It is a snapping LazyColumn showing visibleCount rows, and the
 * row nearest the viewport centre is the current choice, framed by two dividers. While the list
 * scrolls, a flow over the scroll offset reports the centred index to onItemSelected. Whenever
 * scrolling stops or selectedIndex changes, the list jumps back to selectedIndex, so the caller
 * keeps a choice by passing the reported index back in. Each row fades and tilts by its distance
 * from the centre, which the private LazyListLayoutInfo helpers at the end compute, and
 * PlexWheelPickerSimple wraps the picker for plain text rows.
 */
package com.pelvevan.design_system.atom

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.focused
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.helpers.DpValue
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * selectedIndex is both the starting scroll position and the index the list returns to after each
 * scroll, and content draws row index inside a full-width, centred Box.
 */
@Composable
fun PlexWheelPicker(
    modifier: Modifier = Modifier,
    selectedIndex: Int = 0,
    itemCount: Int,
    visibleCount: Int,
    onItemSelected: (index: Int, debounce: Boolean) -> Unit,
    selectedItemContentDescription: (index: Int) -> String,
    content: @Composable LazyItemScope.(index: Int) -> Unit,
) {
    val listState = rememberLazyListState(selectedIndex)
    val layoutInfo by remember {
        derivedStateOf {
            listState.layoutInfo
        }
    }
    val firstVisibleItemScrollOffset by remember {
        derivedStateOf {
            listState.firstVisibleItemScrollOffset
        }
    }
    // Pixel height of the last row measured by onSizeChanged. It sizes the viewport, the content
    // padding and the divider gap, so the layout assumes every row has the same height, and it
    // stays 0 until a row has been measured.
    var itemHeight by remember { mutableStateOf(0) }
    
    // Falls back to selectedIndex when no row is laid out, and this value drives both arrow-key
    // navigation and the spoken text.
    val currentIndex = layoutInfo.getCenterItemIndex() ?: selectedIndex
    val selectedText = selectedItemContentDescription(currentIndex)
    // Lets the collector below, which is started once, always call the newest callback without
    // being restarted.
    val currentOnItemSelected by rememberUpdatedState(onItemSelected)

    // Reports the centered item while scrolling, to the latest onItemSelected. The second argument
    // is true only if no scroll is in progress at that moment, and distinctUntilChanged reports
    // each index once per change.
    LaunchedEffect(Unit) {
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { layoutInfo.getCenterItemIndex() }
            .filterNotNull()
            .drop(1) // Skip the initial emission
            .distinctUntilChanged()
            .collect { centerIndex ->
                currentOnItemSelected(centerIndex, !listState.isScrollInProgress)
            }
    }

    // Runs on each change of selectedIndex and of the scrolling flag. When a scroll or fling ends
    // the flag turns false, so the list jumps to selectedIndex and reports it with false. A caller
    // that did not adopt the index reported during the scroll sees the wheel go back to its old
    // value.
    LaunchedEffect(selectedIndex, listState.isScrollInProgress) {
        if (!listState.isScrollInProgress) {
            listState.scrollToItem(selectedIndex)
            onItemSelected(selectedIndex, false)
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Dividers marking the selected row
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The Box centres this column, so it brackets the middle row with a divider, a gap one
            // itemHeight tall, and another divider.
            PlexDivider.Divider()
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight.DpValue)
            )
            PlexDivider.Divider()
        }

        // The viewport is visibleCount rows tall, and the vertical padding is (visibleCount - 1) /
        // 2 rows at each end, so the first and last items can still reach the middle row. For
        // example, visibleCount 5 and itemHeight 40 give a height of 200 with 80 of padding at
        // each end, and flings settle on an item through the snap fling behavior.
        LazyColumn(
            modifier = Modifier
                .height((itemHeight * visibleCount).DpValue)
                .fillMaxWidth()
                .focusable()
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        // The arrow keys do not scroll the list themselves; they only report the
                        // neighbouring index, and the wheel moves once the caller passes it back
                        // as selectedIndex. The event is consumed even at either end, where no
                        // callback fires.
                        when (keyEvent.key) {
                            Key.DirectionUp -> {
                                val targetIndex = (currentIndex - 1).coerceAtLeast(0)
                                if (targetIndex != currentIndex) {
                                    onItemSelected(targetIndex, false)
                                }
                                return@onPreviewKeyEvent true
                            }
                            Key.DirectionDown -> {
                                val targetIndex = (currentIndex + 1).coerceAtMost(itemCount - 1)
                                if (targetIndex != currentIndex) {
                                    onItemSelected(targetIndex, false)
                                }
                                return@onPreviewKeyEvent true
                            }
                            else -> return@onPreviewKeyEvent false
                        }
                    }
                    // Key-up and other event types pass through to other handlers.
                    false
                }
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the rows' own semantics, so accessibility sees
                    // one node. Its description and state are the centred row's text, announced
                    // politely as it changes.
                    focused = true
                    role = Role.DropdownList
                    contentDescription = selectedText
                    stateDescription = selectedText
                    liveRegion = LiveRegionMode.Polite
                },
            state = listState,
            contentPadding = PaddingValues(vertical = (itemHeight * ((visibleCount - 1) / 2)).DpValue),
            flingBehavior = rememberSnapFlingBehavior(listState),
        ) {
            items(
                count = itemCount,
            ) {
                // Rotation and alpha come from layoutInfo, a derived state of the list, so rows
                // get new values as the list scrolls.
                val rotation = calculateAnimatedRotationX(
                    layoutInfo,
                    it,
                    visibleCount,
                    firstVisibleItemScrollOffset,
                )
                val alpha = calculateAnimatedAlpha(layoutInfo, it, firstVisibleItemScrollOffset)
                // Every row writes its measured height into the same shared itemHeight, each
                // overwriting the last.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .onSizeChanged { size ->
                        itemHeight = size.height
                    }
                    .alpha(alpha)
                    .graphicsLayer {
                        this.rotationX = rotation
                    },
                    contentAlignment = Alignment.Center
                ) {
                    content.invoke(this@items, it)
                }
            }
        }
    }
}

/**
 * Text-only variant in which each row shows getItemText(index) with 8 dp of vertical padding. The
 * spoken description is selectedItemContentDescription applied to the centred row's text rather
 * than to its index.
 */
@Composable
fun PlexWheelPickerSimple(
    modifier: Modifier = Modifier,
    selectedIndex: Int = 0,
    itemCount: Int,
    visibleCount: Int,
    onItemSelected: (index: Int, debounce: Boolean) -> Unit,
    style: TextStyle = AppTheme.PlexTheme.typography.body,
    getItemText: (index: Int) -> String,
    selectedItemContentDescription: (itemText: String) -> String
) {
    PlexWheelPicker(
        modifier = modifier,
        selectedIndex = selectedIndex,
        itemCount = itemCount,
        visibleCount = visibleCount,
        onItemSelected = onItemSelected,
        selectedItemContentDescription = { selectedItemContentDescription(getItemText(it)) },
        content = {
            SimplePickerItemText(
                style = style,
                text = getItemText(it)
            )
        }
    )
}

@Composable
private fun SimplePickerItemText(
    style: TextStyle,
    text: String
) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 8.dp),
        style = style
    )
}

/**
 * Alpha is (half height - distance) / half height, which is 1 at the viewport centre and falls
 * linearly to 0 at either edge. With a 200 px viewport, a row 40 px off centre gets 0.6. Rows
 * outside the viewport use Int.MAX_VALUE as their distance and come out strongly negative, and
 * preview (inspection) mode returns 1.
 */
@Composable
private fun calculateAnimatedAlpha(layoutInfo: LazyListLayoutInfo,index: Int,firstVisibleItemScrollOffset: Int): Float {
    return if (LocalInspectionMode.current) 1f else {
        val distance = abs(
            layoutInfo.distanceFromViewportCenter(
                index = index,
            )
        )
        val proportion = (layoutInfo.viewportSize.height.toFloat() / 2)
        val cood = (proportion - distance).toFloat() / (proportion)
        cood
    }
}

/**
 * The tilt is -20 degrees for each row height of offset, where one row height is viewport height /
 * visibleCount. A viewport of 200 and visibleCount 5 give 40 px, so a row 40 px below centre gets
 * -20 and one 40 px above gets +20. The NaN check covers 0/0 when the viewport has no height.
 */
@Composable
private fun calculateAnimatedRotationX(layoutInfo: LazyListLayoutInfo, index: Int,visibleCount: Int,firstVisibleItemScrollOffset: Int): Float {
    return if (LocalInspectionMode.current) 1f else {
        (-20f * (layoutInfo.distanceFromViewportCenter(
            index = index,
        ) / (layoutInfo.viewportSize.height / visibleCount.toFloat()))).let { rotation ->
            if (rotation.isNaN()) 0f else rotation
        }
    }
}

/**
 * Picks the laid-out item whose midpoint is closest to the viewport centre. On a tie the first
 * item in visibleItemsInfo wins, and null means nothing is laid out.
 */
private fun LazyListLayoutInfo.getCenterItemIndex(): Int? {
    return this.visibleItemsInfo.minByOrNull {
        abs(this.distanceFromViewportCenter(
        it.index
        ))
    }?.index
}

/**
 * Returns the signed distance from the item's midpoint to the viewport centre, negative when the
 * item is above it, in the same coordinates as item offsets. For example, viewportStartOffset -80
 * and height 200 put the centre at 20, so an item at offset 0 with size 40 is at distance 0. Items
 * that are not laid out return Int.MAX_VALUE.
 */
private fun LazyListLayoutInfo.distanceFromViewportCenter(index: Int): Int {
    val center = this.viewportStartOffset + this.viewportSize.height / 2
    return this.visibleItemsInfo.find { it.index == index }?.run {
        (this.offset + this.size / 2) - center
    } ?: Int.MAX_VALUE
}
