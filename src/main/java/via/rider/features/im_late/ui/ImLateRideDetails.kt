/*
 * Shows a ride's details and lets the rider choose a new pickup time slot on a wheel picker, then
 * book a new ride or dismiss. The time slots and the fee arrive as separate StateFlows. Only the
 * time slots drive what is drawn: a loading picker, an error box or the picker itself. Both flows
 * are combined in a background effect to enable the booking button. The picker's pick action and
 * the booking button both lead to onNavigateToConfirmation, and the button also waits for the fee.
 */
package via.rider.features.im_late.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexRoundBox
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.models.TextWheelOption
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.ui.PlexTextWheelPicker
import com.pelvevan.design_system.molecule.plex_text_wheel_picker.ui.PlexTextWheelPickerLoading
import hinwech.neumunster.R
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.prescheduling.PreschedulerAnalyticsContext
import via.rider.analytics.logs.trip.prescheduling.ScheduleSectionEvents
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.im_late.models.ImLateDataModel
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.utils.AccessibilityUtils

@Composable
fun ImLateRideDetails(
    modifier: Modifier = Modifier,
    model: ImLateDataModel,
    onNavigateToConfirmation: () -> Unit,
    timeSlotsState: StateFlow<ViewState<List<TextWheelOption>>>,
    feeState: StateFlow<ViewState<GetCancellationDetailsResponse>>,
    onSelectedTimeSlot: (TextWheelOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // Collecting here recomposes the screen on each time slot emission. The fee flow is read only
    // inside the effect below.
    val timeSlotsViewState = timeSlotsState.collectAsState()
    // The flag survives recomposition and starts false. The code only ever sets it to true, so
    // once enabled, the button stays enabled for as long as this composable stays in composition.
    val canGoToNextScreen = remember { mutableStateOf(false) }

    // Keyed on rideId, the effect runs when the screen enters composition and again if rideId
    // changes. A rerun cancels the previous run, including its child collection.
    LaunchedEffect(model.rideId) {
        UserEngagementTracking.trackEvent(
            ScheduleSectionEvents(
                "departure",
                PreschedulerAnalyticsContext(null, null, rideId = model.rideId.toString()),
                null
            )
        )

        // This child coroutine is cancelled together with the effect. combine emits only after
        // both flows have emitted, then again on each later emission. For example, slots in
        // Success with the fee in Loading leave the flag false until the fee reaches Success. The
        // empty collect only drives the combine, whose lambda does the work by side effect.
        launch {
            // Booking becomes possible once both time slots and fee are loaded
            timeSlotsState.combine(feeState) { timeSlotState, feeState ->
                if (timeSlotState is ViewState.Success && feeState is ViewState.Success) canGoToNextScreen.value =
                    true
            }.collect {}
        }
    }

    Column(
        modifier
            .background(PlexTheme.colors.background)
            .padding(horizontal = PlexTheme.spacing.medium, vertical = PlexTheme.spacing.large)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.ride_details),
            modifier = Modifier.padding(bottom = PlexTheme.spacing.medium),
            style = PlexTheme.typography.title.copy(color = PlexTheme.colors.textPrimary)
        )

        // orEmpty passes an empty string when a geocoded address is null.
        PickupDestinationChip(
            pickup = model.pickup.geocodedAddress.orEmpty(),
            destination = model.destination.geocodedAddress.orEmpty()
        )

        Text(
            text = stringResource(R.string.set_pickup_time),
            modifier = Modifier.padding(
                top = PlexTheme.spacing.large,
                bottom = PlexTheme.spacing.medium
            ),
            style = PlexTheme.typography.title.copy(color = PlexTheme.colors.textPrimary)
        )

        when (val state = timeSlotsViewState.value) {
            is ViewState.ErrorState -> PlexRoundBox(Modifier.height(135.dp), Alignment.Center) {
                Text(
                    text = stringResource(R.string.schedule_reselect_timeslot_error),
                    style = PlexTheme.typography.error
                )
            }

            is ViewState.Loading -> {
                PlexTextWheelPickerLoading()
            }

            is ViewState.Success -> PlexTextWheelPicker(
                items = state.data,
                onSelectedItem = onSelectedTimeSlot,
                onPicked = onNavigateToConfirmation,
                contentDescription = stringResource(R.string.talkback_double_tap_to_book_a_new_ride)
            )
        }

        // When isVoiceOverEnabled returns true, this button is left out, and the picker's onPicked
        // becomes the way to reach confirmation.
        if (!AccessibilityUtils.isVoiceOverEnabled())
            PlexCtaButton(
                text = stringResource(R.string.book_new_ride),
                modifier = Modifier.padding(top = PlexTheme.spacing.large),
                colors = CtaButtonDefaults.primaryButtonColors(),
                enabled = canGoToNextScreen.value,
                onClick = onNavigateToConfirmation
            )

        // The dismiss button is always shown and always enabled, whatever the loading state.
        PlexCtaButton(
            text = stringResource(R.string.dismiss),
            colors = CtaButtonDefaults.secondaryButtonColors(),
            modifier = Modifier.padding(top = PlexTheme.spacing.xlarge),
            onClick = onDismiss
        )
    }
}
