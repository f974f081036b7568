/*
 * Renders a modal bottom sheet where the rider picks a timing intent: departing now, or departing
 * later without a schedule. On first launch the entry composable clears focus and hides the
 * keyboard, then stacks a header (title and close button) above a card of two option rows. The
 * caller owns the selection: the sheet only reads selectedTimingIntent and reports taps through
 * onTimingIntentSelected. The close button, the back press and the sheet's own dismiss request all
 * route to onDismiss. Small when-based helpers map each intent to its label, subtitle and icon.
 */
package via.rider.features.home_search_screen.ui.home_screen_chips

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexPalette
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.PlexThemeProvider
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.PlexModalBottomSheet
import com.pelvevan.design_system.atom.PlexRadioButton
import com.pelvevan.design_system.plexShadow
import hinwech.neumunster.R
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.common.ui.CircleCloseButton
import via.rider.infra.utils.AccessibilityUtils

/**
 * Pre-booking bottom sheet that lets the rider choose between departing now and departing later.
 */
@Composable
fun TimingIntentBottomSheet(
    selectedTimingIntent: BookingTimingIntent,
    onDismiss: () -> Unit,
    onTimingIntentSelected: (BookingTimingIntent) -> Unit,
) {
    // The context is needed only to ask AccessibilityUtils whether a screen reader is on; nothing
    // else in this composable reads it.
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so the same requester survives recomposition and stays attached to the title Text
    // in the header.
    val titleFocusRequester = remember { FocusRequester() }
    // This is read on every recomposition, but the LaunchedEffect below keys on Unit, so only the
    // value seen on first composition decides whether the title gets focus.
    val isTalkBackEnabled = AccessibilityUtils.isVoiceOverEnabled(context)

    // Runs once when the sheet enters composition. It drops focus from whatever held it behind the
    // sheet and hides the soft keyboard, so the sheet does not open over an active text field.
    LaunchedEffect(Unit) {
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
        // Moving focus to the title makes a screen reader start on the heading. This relies on the
        // title keeping both focusRequester(titleFocusRequester) and focusable().
        if (isTalkBackEnabled) titleFocusRequester.requestFocus()
    }

    PlexThemeProvider {
        // statusBarsPadding keeps the sheet clear of the status bar, and BottomStart anchors it to
        // the bottom of the screen.
        Box(Modifier.statusBarsPadding(), contentAlignment = Alignment.BottomStart) {
            // isVisible is always true here, so the sheet shows for as long as this composable
            // stays in composition. Hiding it depends on the caller reacting to onDismiss.
            PlexModalBottomSheet(
                isVisible = true,
                onDismissRequest = onDismiss,
                showDragHandle = false,
                backgroundColor = PlexTheme.colors.background,
                scrimColor = ModalBottomSheetDefaults.scrimColor,
            ) {
                val spacing = PlexTheme.spacing
                // The modifiers run in order. The traversal group makes a screen reader finish
                // this content before moving on, verticalScroll lets tall content scroll inside
                // the sheet, and the padding applies inside the scrolled area.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .semantics { isTraversalGroup = true }
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = spacing.medium,
                                end = spacing.medium,
                                top = spacing.large,
                                bottom = spacing.extraLarge,
                            ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TimingIntentSheetHeader(
                        titleFocusRequester = titleFocusRequester,
                        onDismiss = onDismiss,
                    )

                    Spacer(modifier = Modifier.height(spacing.medium))

                    TimingIntentOptionsGroup(
                        selectedTimingIntent = selectedTimingIntent,
                        onTimingIntentSelected = onTimingIntentSelected,
                    )
                }
            }

            // This intercepts the system back press while the sheet is composed and routes it to
            // the same onDismiss as the close button.
            BackHandler { onDismiss() }
        }
    }
}

@Composable
private fun TimingIntentSheetHeader(
    titleFocusRequester: FocusRequester,
    onDismiss: () -> Unit,
) {
    // The title takes weight(1f), so it fills the remaining width and pushes the close button to
    // the end of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = stringResource(R.string.improvedPrebookingSheetTitle),
            modifier =
                Modifier
                    .weight(1f)
                    .focusRequester(titleFocusRequester)
                    .focusable()
                    .semantics {
                        // Marks the title as a heading, so screen-reader users can jump to it by
                        // heading navigation.
                        heading()
                    },
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.headline,
        )
        CircleCloseButton(onClick = onDismiss)
    }
}

@Composable
private fun TimingIntentOptionsGroup(
    selectedTimingIntent: BookingTimingIntent,
    onTimingIntentSelected: (BookingTimingIntent) -> Unit,
) {
    val colors = PlexTheme.colors
    val spacing = PlexTheme.spacing
    // isClickable is false because each option row handles its own click, so the card itself takes
    // no taps.
    PlexCard(
        modifier =
            Modifier.plexShadow(
                PlexPalette.shadow,
                0.10f,
                spacing.small,
                PlexTheme.radii.medium,
                PlexTheme.radii.medium,
            ),
        colorScheme = colors.surface,
        shape = spacing.small,
        isClickable = false,
        content = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The option order is fixed: DepartNow on top, a divider, then
                // DepartLaterUnscheduled.
                TimingIntentOptionRow(
                    option = BookingTimingIntent.DepartNow,
                    selectedTimingIntent = selectedTimingIntent,
                    onTimingIntentSelected = onTimingIntentSelected,
                )

                PlexDivider(
                    modifier = Modifier.padding(horizontal = spacing.medium),
                    thickness = 1.dp,
                    color = colors.divider,
                )

                TimingIntentOptionRow(
                    option = BookingTimingIntent.DepartLaterUnscheduled,
                    selectedTimingIntent = selectedTimingIntent,
                    onTimingIntentSelected = onTimingIntentSelected,
                )
            }
        },
    )
}

@Composable
private fun TimingIntentOptionRow(
    option: BookingTimingIntent,
    selectedTimingIntent: BookingTimingIntent,
    onTimingIntentSelected: (BookingTimingIntent) -> Unit,
) {
    // Selection is derived, not stored. For example, with DepartNow passed in, the first row gets
    // true and the second row gets false.
    val isSelected = option == selectedTimingIntent
    val spacing = PlexTheme.spacing
    // The whole row is the tap target, and clickable comes before padding, so the padded area also
    // responds. Tapping a row that is already selected still calls onTimingIntentSelected.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable { onTimingIntentSelected(option) }
                .semantics(mergeDescendants = true) {
                    // mergeDescendants folds the icon, both texts and the radio button into one
                    // accessibility node, which is announced as a radio button with its selected
                    // state.
                    role = Role.RadioButton
                    selected = isSelected
                }
                .padding(horizontal = spacing.medium, vertical = spacing.medium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        PlexIcon(
            res = iconFor(option),
            modifier = Modifier.size(spacing.large),
            tint = PlexTheme.colors.textSecondary,
        )
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .padding(horizontal = spacing.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = option.displayText(),
                color = PlexTheme.colors.textPrimary,
                style = PlexTheme.typography.body,
            )
            Spacer(modifier = Modifier.height(spacing.extraSmall))
            Text(
                text = subtitleText(option),
                color = PlexTheme.colors.textSecondary,
                style = PlexTheme.typography.caption,
            )
        }
        // onClick is null so the radio button takes no taps of its own, and its semantics are
        // cleared so the merged row is announced only once. It is a purely visual mirror of
        // isSelected.
        PlexRadioButton(
            selected = isSelected,
            onClick = null,
            modifier =
                Modifier.clearAndSetSemantics {
                    /* Defer state/semantics to the merged parent row */
                },
        )
    }
}

@Composable
fun BookingTimingIntent.displayText(): String =
    when (this) {
        BookingTimingIntent.DepartNow -> stringResource(R.string.improvedPrebookingDepartNow)
        BookingTimingIntent.DepartLaterUnscheduled -> stringResource(R.string.improvedPrebookingDepartLater)
    }

@Composable
private fun subtitleText(option: BookingTimingIntent): String =
    when (option) {
        BookingTimingIntent.DepartNow ->
            stringResource(R.string.improvedPrebookingDepartNowSubtitle)

        BookingTimingIntent.DepartLaterUnscheduled ->
            stringResource(R.string.improvedPrebookingDepartLaterSubtitle)
    }

/**
 * This is not composable, because it returns a drawable resource id that PlexIcon resolves. It is
 * exhaustive over BookingTimingIntent like the text helpers.
 */
private fun iconFor(option: BookingTimingIntent): Int =
    when (option) {
        BookingTimingIntent.DepartNow -> R.drawable.ic_plex_time
        BookingTimingIntent.DepartLaterUnscheduled -> R.drawable.ic_plex_date
    }
