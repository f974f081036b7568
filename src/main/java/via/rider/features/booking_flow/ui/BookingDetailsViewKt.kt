/*
 * Builds the booking-details panel, with a wheel picker for the travel reason and free-text notes
 * for the pickup and dropoff. BookingDetailsView reads a BookingRideDetails snapshot and shows
 * each of its two expandable sections only when the data allows it. Only one section is open at a
 * time. Picker selections and note edits go to the optional BookingFlowViewModel and are silently
 * dropped when it is null. LocationCommentContent stacks two LocationCommentSection fields, and
 * each field keeps its own text state.
 */
package via.rider.features.booking_flow.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexInputField2
import com.pelvevan.design_system.atom.PlexInputFieldColors
import com.pelvevan.design_system.atom.PlexInputFieldTextStyles
import com.pelvevan.design_system.atom.PlexWheelPickerSimple

import hinwech.neumunster.R

import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.features.booking_flow.ui.common.ExpandableSectionHeader
import via.rider.features.booking_flow.ui.common.ExpandableSection
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.util.ViewIdUtil

/**
 * Booking details view with location comments and travel reason input
 * Uses PlexWheelPickerSimple for travel reason selection
 */
@Composable
fun BookingDetailsView(
    bookingRideDetails: BookingRideDetails,
    viewModel: BookingFlowViewModel? = hiltViewModel(),
) {
    // This list may be null or empty, and either case hides the travel reason section entirely.
    val reasons = bookingRideDetails.travelReasonDetails
    val selectedReason = bookingRideDetails.selectedTravelReason
    // This is null when no reason is selected or the selected reason has no text, and the header
    // then shows the plain title.
    val travelReasonText = selectedReason?.travelReasonText

    // pickupExpanded drives the travel reason section and dropoffExpanded drives the notes
    // section. rememberSaveable keeps both flags across configuration changes.
    var pickupExpanded by rememberSaveable { mutableStateOf(false) }
    var dropoffExpanded by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier.testTag(ViewIdUtil.addPrefix("bookingDetailsView")),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The content block below still checks reasons for null, so it does not rely on this outer
        // check.
        if (!reasons.isNullOrEmpty()) {
            // Toggling this section flips its own flag and forces the other section closed. Two
            // open panels therefore never stack.
            ExpandableSection(
                modifier =
                    Modifier
                        .padding(horizontal = AppTheme.spacing.sectionPadding)
                        .testTag(ViewIdUtil.addPrefix("travelReasonSection")),
                isExpanded = pickupExpanded,
                onClickExpandToggle = {
                    pickupExpanded = !pickupExpanded
                    dropoffExpanded = false
                },
                header = {
                    val title: String =
                        if (!travelReasonText.isNullOrEmpty()) {
                            // The selection string and the reason text are joined with one space.
                            // For a reason text of "Work", the title reads as the selection
                            // string, a space, then "Work".
                            stringResource(R.string.travel_reason_with_selection) + " " + travelReasonText
                        } else {
                            stringResource(R.string.travel_reason)
                        }
                    ExpandableSectionHeader(
                        title = title,
                        expanded = pickupExpanded,
                        subtitle = stringResource(R.string.change_travel_reason),
                    )
                },
                content = {
                    val selectedDescription = stringResource(R.string.talkback_selected)
                    if (reasons != null) {
                        // indexOf returns -1 when selectedReason is null or is not in the list.
                        // maxOf clamps that to 0, so the wheel starts on the first reason instead
                        // of an invalid index. A chosen index is mapped back to its reason object
                        // before it reaches the view model, and a reason with null text shows as
                        // an empty row.
                        PlexWheelPickerSimple(
                            itemCount = reasons.size,
                            selectedIndex = maxOf(0, reasons.indexOf(selectedReason)),
                            visibleCount = 5,
                            onItemSelected = { index, _ ->
                                viewModel?.onBookingDetailsTravelReasonChange(reasons[index])
                            },
                            getItemText = { index -> reasons[index].travelReasonText.orEmpty() },
                            selectedItemContentDescription = { text ->
                                "$text $selectedDescription"
                            },
                        )
                    }
                },
            )
        }

        // This flag alone decides whether the notes section appears, whatever the travel reason
        // list holds.
        if (bookingRideDetails.showLocationComments) {
            // Its toggle closes the travel reason section, so at most one of the two sections is
            // expanded.
            ExpandableSection(
                modifier = Modifier.padding(horizontal = AppTheme.spacing.sectionPadding),
                isExpanded = dropoffExpanded,
                onClickExpandToggle = {
                    dropoffExpanded = !dropoffExpanded
                    pickupExpanded = false
                },
                header = {
                    val title = stringResource(R.string.notes_title)
                    ExpandableSectionHeader(
                        title = title,
                        expanded = dropoffExpanded,
                        subtitle = stringResource(R.string.notes_subtitle),
                    )
                },
                content = {
                    LocationCommentContent(
                        bookingRideDetails = bookingRideDetails,
                        viewModel = viewModel,
                    )
                },
            )
        }
    }
}

/**
 * Location comment section with pickup and dropoff notes
 */
@Composable
fun LocationCommentContent(
    bookingRideDetails: BookingRideDetails,
    viewModel: BookingFlowViewModel?,
) {
    // Either note may be null, and LocationCommentSection then starts that field empty.
    val pickupNotes = bookingRideDetails.notesPickup
    val dropoffNotes = bookingRideDetails.notesDropoff

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The pickup field reports edits through onBookingDetailsPickupChange, which has no effect
        // when viewModel is null.
        LocationCommentSection(
            modifier = Modifier.padding(vertical = AppTheme.spacing.itemPadding),
            locationTitle = stringResource(R.string.pickup_title),
            locationHint = stringResource(R.string.talkback_enter_pickup_notes),
            locationName = bookingRideDetails.originName,
            notes = pickupNotes,
            onFieldChange = { viewModel?.onBookingDetailsPickupChange(it) },
        )

        // The divider uses the same vertical padding as the sections, so the spacing stays even
        // between the two fields.
        PlexDivider(modifier = Modifier.padding(vertical = AppTheme.spacing.itemPadding))

        // This mirrors the pickup section but uses the destination name and reports edits through
        // onBookingDetailsDropoffChange.
        LocationCommentSection(
            modifier = Modifier.padding(vertical = AppTheme.spacing.itemPadding),
            locationTitle = stringResource(R.string.dropoff_title),
            locationHint = stringResource(R.string.talkback_enter_dropoff_notes),
            locationName = bookingRideDetails.destinationName,
            notes = dropoffNotes,
            onFieldChange = { viewModel?.onBookingDetailsDropoffChange(it) },
        )
    }
}

/**
 * Single location comment section
 */
@Composable
fun LocationCommentSection(
    modifier: Modifier = Modifier,
    locationTitle: String,
    locationHint: String,
    locationName: String,
    notes: String?,
    onFieldChange: (String) -> Unit,
) {
    // remember has no key, so notes only seeds the first composition. If a later recomposition
    // passes different notes, the field keeps its own typed text. Each edit replaces this state
    // and then calls onFieldChange with the full current text, not a delta.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(notes ?: "")) }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title appears in regular body style and the location name below it in bold.
        Text(
            text = locationTitle,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.body,
        )

        Text(
            text = locationName,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.bodyBold,
        )

        // The same FocusRequester instance is kept across recompositions and attached to the input
        // field.
        val focusRequester = remember { FocusRequester() }
        // The field shows the text held in local state, and the hint appears as the placeholder
        // while that text is empty.
        PlexInputField2(
            modifier =
                Modifier
                    .padding(top = AppTheme.spacing.itemPadding)
                    .focusRequester(focusRequester),
            value = textFieldValue.value.text,
            onValueChange = { text ->
                textFieldValue.value = TextFieldValue(text, TextRange(text.length))
                onFieldChange(text)
            },
            placeHolder = locationHint,
            colors =
                PlexInputFieldColors(
                    containerColor = AppTheme.colors.background,
                    contentColor = AppTheme.colors.textSecondary,
                    focusedOutlineColor = AppTheme.colors.textPrimary,
                    unfocusedOutlineColor = AppTheme.colors.textSecondary,
                ),
            textStyles =
                PlexInputFieldTextStyles(
                    secondaryStyle = AppTheme.typography.caption,
                    primaryStyle =
                        AppTheme.typography.body.copy(
                            textAlign = TextAlign.Start,
                        ),
                    additionalStyle = AppTheme.typography.body,
                ),
        )
    }
}
