/*
 * Holds composable content as lambda values stored once in an object, so callers can hand the same
 * lambda instance to the wheel picker's item and box slots. Private composables draw the content:
 * blank body-style rows, a progress spinner, and themed 12 dp padded boxes wrapping the
 * selected-item background, a fixture-backed picker or the loading picker. Each val just calls one
 * of these, so changing what a slot shows means editing the matching private function.
 */
package com.pelvevan.design_system.molecule.plex_text_wheel_picker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.models.PlexTextWheelFixtures

/**
 * Reusable composable lambdas for the plex text wheel picker.
 */
internal object PlexTextWheelPickerSingletons {

    /**
     * Empty text row.
     */
    @Composable
    private fun LazyItemScope.emptyTextItem() {
        PlexTextWheelItem(
            text = "",
            style = AppTheme.typography.body
        )
    }

    /**
     * Empty text row.
     */
    @Composable
    private fun LazyItemScope.progressTextItem() {
        // Renders the same blank body-style row as emptyTextItem; only the lambda it backs
        // differs.
        PlexTextWheelItem(
            text = "",
            style = AppTheme.typography.body
        )
    }

    /**
     * Circular progress indicator shown inside a round box.
     */
    @Composable
    private fun BoxScope.circularProgressBox() {
        // No alignment modifier is set, so where the spinner sits depends on the enclosing Box's
        // content alignment.
        CircularProgressIndicator(
            color = AppTheme.colors.progressIndicator
        )
    }

    /**
     * Padded box with a background around the selected item background.
     */
    @Composable
    private fun paddedBox() {
        // Background comes before padding in the modifier chain, so the 12 dp margin is filled
        // with the theme background as well.
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            SelectedItemBackground()
        }
    }

    /**
     * Padded box with a background around a picker showing the fixture items.
     */
    @Composable
    private fun pickerBox() {
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            val items =
                PlexTextWheelFixtures.items()
            // Selection is ignored here, since onSelectedItem is an empty callback.
            PlexTextWheelPicker(
                items = items,
                onSelectedItem = {}
            )
        }
    }

    /**
     * Padded box with a background around a loading picker.
     */
    @Composable
    private fun pickerPreviewBox() {
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            PlexTextWheelPickerLoading()
        }
    }

    /**
     * As object properties these lambdas are created once and return the same instance on every
     * read, so a slot parameter receiving them compares equal across recompositions.
     */
    val emptyTextItemLambda: @Composable LazyItemScope.() -> Unit = { emptyTextItem() }
    val progressItemLambda: @Composable LazyItemScope.() -> Unit = { progressTextItem() }
    val circularProgressLambda: @Composable BoxScope.() -> Unit = { circularProgressBox() }
    /**
     * Each private val wraps one box composable as a no-argument lambda.
     */
    private val paddedBoxLambda: @Composable () -> Unit = { paddedBox() }
    private val pickerBoxLambda: @Composable () -> Unit = { pickerBox() }
    private val pickerPreviewLambda: @Composable () -> Unit = { pickerPreviewBox() }
}
