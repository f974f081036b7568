/*
 * A scrolling text wheel picker built on a snapping LazyColumn, plus a loading placeholder and the
 * highlight band drawn behind the selected row. The picker takes the list's first visible index as
 * the selection and reports it through onSelectedItem whenever that index changes. Tapping a row
 * scrolls to it, then reports it and calls onPicked. In non-compact mode an EmptyTextItem is added
 * before and after the options.
 */
package com.pelvevan.design_system.molecule.plex_text_wheel_picker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexRoundBox
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.models.TextWheelOption

@Composable
fun PlexTextWheelPicker(
    modifier: Modifier = Modifier,
    items: List<TextWheelOption>,
    onSelectedItem: (TextWheelOption) -> Unit,
    isCompact: Boolean = false,
    onPicked: () -> Unit = {},
    contentDescription: String? = null,
) {
    val lazyListState = rememberLazyListState()
    val focusRequester = remember { FocusRequester() }
    val coroutineScope = rememberCoroutineScope()
    val textStyle = PlexTheme.typography.body.copy(color = PlexTheme.colors.selectedText)
    val unselectedTextStyle = PlexTheme.typography.body.copy(color = PlexTheme.colors.unselectedText)

    // The selection is the first visible lazy index, used directly as an index into items. In
    // non-compact mode the top EmptyTextItem takes lazy index 0, so when it is at the top,
    // items[0] sits in the row below it and is both selected and highlighted.
    val selectedItemIndex = remember {
        derivedStateOf {
            lazyListState.firstVisibleItemIndex
        }
    }

    // Keyed on the index, so this also runs on first composition and reports items[0] at once.
    // That means items is expected to be non-empty.
    LaunchedEffect(selectedItemIndex.value) {
        onSelectedItem(
            items[selectedItemIndex.value],
        )
    }

    PlexRoundBox(
        modifier = modifier.height(
            height = if (isCompact) 48.dp else 135.dp,
        ),
        alignment = Alignment.Center,
    ) {
        // Drawn before the list so the rows paint over it; the centred parent places the band
        // behind the middle row.
        SelectedItemBackground()
        // Snapping makes each fling settle on an item boundary, so firstVisibleItemIndex lines up
        // with the highlighted row.
        val snapBehaviour = rememberSnapFlingBehavior(lazyListState = lazyListState)
        LazyColumn(
            state = lazyListState,
            modifier = Modifier,
            contentPadding = PaddingValues(
                PlexTheme.dimens.wheelPadding,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = snapBehaviour,
        ) {
            // add empty text item at the top
            if(!isCompact){
                item {
                    EmptyTextItem()
                }
            }

            items(
                count = items.size,
                contentType = {
                    items[it]
                },
            ) {
                val item = items[it]
                // The click finds the option by id and scrolls so its index becomes the first
                // visible index. For example, tapping items[3] in non-compact mode puts lazy index
                // 3, which is items[2], at the top, leaving items[3] in the highlighted row. The
                // index change can also fire the LaunchedEffect, so onSelectedItem may be called
                // twice for one tap. The accessibility label is the optional prefix, then "_",
                // then the name, for example "hour_Ten".
                TextItem(
                    item = item,
                    isSelected = selectedItemIndex.value == it,
                    isCompact = isCompact,
                    textStyle = textStyle,
                    unselectedTextStyle = unselectedTextStyle,
                    onClick = { option ->
                        items.indexOfFirst {
                            it.id == option.id
                        }.takeIf { it != -1 }?.let { index ->
                            coroutineScope.launch {
                                lazyListState.animateScrollToItem(index)
                                onSelectedItem(option)
                                onPicked()
                            }
                        }
                    },
                    contentDescription = (contentDescription?.let { it + "_" } ?: "") + item.name,
                    focusRequester = focusRequester,
                )
            }

            // add a empty text item at the bottom

            if(!isCompact){
                item {
                    EmptyTextItem()
                }
            }
        }
    }
}

/**
 * Uses the same 135 dp rounded box as the full picker, so swapping to the loaded picker keeps the
 * height.
 */
@Composable
fun PlexTextWheelPickerLoading(
    modifier: Modifier = Modifier,
) {
    PlexRoundBox(
        modifier = modifier.height(
            height = 135.dp,
        ),
        alignment = Alignment.Center,
    ) {
        PlexCircularProgress()
    }
}

/**
 * A 35 dp full-width band, inset by the horizontal padding and clipped to 8 dp corners, marking
 * where the selected row sits.
 */
@Composable
internal fun SelectedItemBackground() {
    Box(
        modifier =
            Modifier
                .padding(
                    horizontal = PlexTheme.dimens.horizontalPadding,
                ).height(
                    height = 35.dp,
                ).fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(PlexTheme.colors.selectedBackground),
    )
}
