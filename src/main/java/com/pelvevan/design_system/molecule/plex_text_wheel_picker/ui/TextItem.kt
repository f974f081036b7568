/*
 * Draws the rows of a text wheel picker. PlexTextWheelItem centres one line of text in a
 * full-width box of fixed height. EmptyTextItem reuses it with no text as a spacer. TextItem adds
 * click handling, accessibility semantics and, on the selected row only, a focus requester.
 */
package com.pelvevan.design_system.molecule.plex_text_wheel_picker.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.models.TextWheelOption

private val ROW_HEIGHT = 45.dp
private val COMPACT_ROW_HEIGHT = 48.dp

/** One row of the wheel: a centred line of text. */
@Composable
fun PlexTextWheelItem(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a height it already set wins. With TextItem's compact
    // 48.dp, this inner 45.dp is held to 48.dp, while a non-compact row stays 45.dp.
    Box(modifier.fillMaxWidth().height(ROW_HEIGHT), contentAlignment = Alignment.Center) {
        Text(text = text, style = style, textAlign = TextAlign.Center, maxLines = 1)
    }
}

/** Blank row that lets the first and last entries scroll into the middle of the wheel. */
@Composable
fun EmptyTextItem() = PlexTextWheelItem(text = "", style = AppTheme.typography.body)

@Composable
fun TextItem(
    item: TextWheelOption,
    isSelected: Boolean,
    isCompact: Boolean,
    textStyle: TextStyle,
    unselectedTextStyle: TextStyle,
    onClick: (TextWheelOption) -> Unit,
    contentDescription: String,
    focusRequester: FocusRequester
) {
    // Tapping anywhere in the row reports this item, and the row's semantics carry the given
    // description and selected state.
    val modifier = Modifier
        .height(if (isCompact) COMPACT_ROW_HEIGHT else ROW_HEIGHT)
        .clickable(role = Role.Button) { onClick(item) }
        .semantics {
            this.contentDescription = contentDescription
            selected = isSelected
        }
    // Only the selected row gets the focus requester and the main text style; every other row uses
    // the unselected style.
    PlexTextWheelItem(
        text = item.name,
        style = if (isSelected) textStyle else unselectedTextStyle,
        modifier = if (isSelected) modifier.focusRequester(focusRequester) else modifier
    )
}

@Composable
fun PlexCircularProgress() = CircularProgressIndicator(color = AppTheme.colors.progressIndicator)
