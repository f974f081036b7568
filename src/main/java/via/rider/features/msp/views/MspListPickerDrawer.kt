/*
 * Renders the body of a picker drawer from the state the interactor exposes. MspListPickerContent
 * collects that state and shows a title row with a close icon. Below it, the body depends on the
 * state subtype: nothing while loading, a lazy list of items on success, or an error message with
 * an acknowledge button on failure. Clicks are never handled locally: each one goes through a
 * small top-level handler that forwards the current state or item to the interactor, so these
 * composables keep no selection of their own.
 */
package via.rider.features.msp.views

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.Divider
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexIcon

import via.rider.features.msp.entities.ManualSelectionState
import via.rider.features.msp.entities.MspListItem
import via.rider.features.msp.viewmodel.MspSelectionContract
import via.rider.infra.R
import via.rider.util.ViewIdUtil

/**
 * Failure body: shows the state's message, then a full-width "got it" button that passes the
 * failure state's type back to the interactor.
 */
@Composable
fun MspOptionsLoadingFailed(
    interactor: MspSelectionContract,
    state: ManualSelectionState.MspListOptionsStateFailure,
) {
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Load Failed Error message
        Text(
            text = state.message,
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(),
            style = AppTheme.PlexTheme.typography.body,
        )
        // Action Button
        PlexCtaButton(
            title = stringResource(id = R.string.got_it),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = AppTheme.PlexTheme.spacing.medium,
                ),
            colors = CtaButtonDefaults.primaryButtonColors(),
            onClick = {
                onOptionTypeSelected(interactor, state)
            },
        )
    }
}

/**
 * Performs the same interactor call as onSectionCloseClicked, so acknowledging the error and
 * tapping the close icon reach the interactor the same way.
 */
private fun onOptionTypeSelected(
    interactor: MspSelectionContract,
    state: ManualSelectionState.MspListOptionsStateFailure,
) {
    interactor.selectOptionType(state.type)
}

/**
 * One tappable option row, optionally followed by a divider; showDivider is decided by
 * populateOptionsList, not here.
 */
@Composable
private fun MspItem(
    interactor: MspSelectionContract,
    state: ManualSelectionState.MspListOptionsStateSuccess,
    item: MspListItem,
    showDivider: Boolean,
) {
    Column(
        modifier = Modifier.wrapContentHeight(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The remembered interaction source survives recomposition, so a ripple already in
        // progress is not lost. The ripple is bounded to the row and borrows the secondary
        // button's ripple color.
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(
                        bounded = true,
                        color = CtaButtonDefaults.secondaryButtonColors().rippleColor,
                    ),
                    role = Role.Button,
                    onClick = {
                        onItemClicked(interactor, state, item)
                    },
                )
                .semantics(mergeDescendants = true) {
                    // Merging descendants lets a screen reader announce the whole row as a single
                    // button named after the item, instead of separate text and icon nodes.
                    contentDescription = item.name
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The minimum height comes from the accessibility_min_size dimension, so even a short
            // name still gives a touch target of at least that height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min = dimensionResource(
                            id = R.dimen.accessibility_min_size,
                        ),
                    ),
                horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f lets the name take all width left over by the arrow icon, so a long
                // name cannot push the icon out of the row.
                Text(
                    text = item.name,
                    modifier = Modifier.weight(1f),
                    color = AppTheme.PlexTheme.colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.PlexTheme.typography.body,
                )
                PlexIcon(
                    resId = R.drawable.ic_arrow_right_long,
                    tint = AppTheme.PlexTheme.colors.textPrimary,
                )
            }
        }
        // For example, with three options only indices 0 and 1 draw this 2dp divider, so no line
        // hangs under the last row.
        if (showDivider) {
            Divider(
                thickness = 2.dp,
                color = AppTheme.PlexTheme.colors.divider,
            )
        }
    }
}

/**
 * Passes both the success state and the tapped item, so the interactor receives the list the item
 * was picked from.
 */
private fun onItemClicked(
    interactor: MspSelectionContract,
    state: ManualSelectionState.MspListOptionsStateSuccess,
    item: MspListItem,
) {
    interactor.selectItem(state, item)
}

/**
 * Entry point of the drawer; it recomposes on every new state value the interactor emits.
 */
@Composable
fun MspListPickerContent(interactor: MspSelectionContract) {
    // When the current value is null, nothing is drawn, not even the title or close icon.
    interactor.observeState().collectAsState().value?.let { state ->
        Column(
            modifier = Modifier
                .testTag(ViewIdUtil.buildViewId("mspPickerDrawer"))
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Section title
            MspOptionTitle(interactor, state)
            // Content
            Box(
                modifier = Modifier
                    .animateContentSize()
                    .weight(1f, fill = false),
                contentAlignment = Alignment.TopStart,
            ) {
                // The surrounding Box uses weight(1f, fill = false): it may shrink to fit the
                // space the title leaves, but it never stretches. animateContentSize smooths the
                // height change when the empty loading body turns into a list or an error.
                when (state) {
                    is ManualSelectionState.MspListOptionsStateLoading -> Unit
                    is ManualSelectionState.MspListOptionsStateSuccess -> {
                        MspOptionsList(interactor, state)
                    }

                    is ManualSelectionState.MspListOptionsStateFailure -> {
                        MspOptionsLoadingFailed(interactor, state)
                    }
                }
            }
        }
    }
}

/**
 * Title row shared by all three states, because ManualSelectionState itself supplies the title and
 * type.
 */
@Composable
private fun MspOptionTitle(
    interactor: MspSelectionContract,
    state: ManualSelectionState,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Marked as a heading, so screen readers can jump to it. Its weight keeps the close icon
        // at the end of the row.
        Text(
            text = state.title,
            modifier = Modifier
                .padding(
                    top = 8.dp,
                    end = 16.dp,
                ).weight(1f)
                .semantics(mergeDescendants = false) {
                    heading()
                },
            style = AppTheme.PlexTheme.typography.title,
        )
        // The role is set through semantics rather than in clickable, and the description comes
        // from a string resource because the icon has no visible text.
        PlexIcon(
            resId = R.drawable.ic_close_48,
            modifier = Modifier
                .clickable(
                    onClick = {
                        onSectionCloseClicked(interactor, state)
                    },
                ).semantics(mergeDescendants = false) {
                    role = Role.Button
                },
            contentDescription = stringResource(
                id = R.string.talkback_close_manual_selection_section,
            ),
        )
    }
}

/**
 * Sends the type of whichever state is showing (loading, success or failure), so closing works
 * before the list has loaded.
 */
private fun onSectionCloseClicked(
    interactor: MspSelectionContract,
    state: ManualSelectionState,
) {
    interactor.selectOptionType(state.type)
}

/**
 * Success body: the optional description, then a lazy list of the options.
 */
@Composable
fun MspOptionsList(
    interactor: MspSelectionContract,
    state: ManualSelectionState.MspListOptionsStateSuccess,
) {
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Description
        state.description?.let {
            // Shown only when the description is non-null.
            Text(
                text = it,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth(),
                style = AppTheme.PlexTheme.typography.body,
            )
        }
        // List
        LazyColumn(
            modifier = Modifier.padding(top = 8.dp),
        ) {
            // Passes the LazyColumn receiver explicitly, so a plain non-composable function can
            // declare the rows.
            populateOptionsList(state, interactor, this)
        }
    }
}

/**
 * Declares one lazy item per option, using the index only to decide the divider.
 */
private fun populateOptionsList(
    state: ManualSelectionState.MspListOptionsStateSuccess,
    interactor: MspSelectionContract,
    lazyColumnScope: LazyListScope,
) {
    // Read once, so lastIndex is taken from the same list that is iterated. An empty list gives
    // lastIndex -1 and declares no rows. A single option has lastIndex 0, so its one row gets no
    // divider.
    val items = state.mspOptions
    // Every option but the last one is followed by a divider
    lazyColumnScope.itemsIndexed(items) { index, item ->
        MspItem(interactor, state, item, index != items.lastIndex)
    }
}
