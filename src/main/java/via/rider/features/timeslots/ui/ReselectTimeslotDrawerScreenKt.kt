/*
 * Builds a drawer for choosing a new timeslot: a title, a subtitle, a card whose body follows the
 * booking flow's current step, and two buttons side by side. ReselectTimeslotDrawerContent
 * collects BookingFlowViewModel.bookingStepFlow and passes each step to
 * ReselectTimeslotPickerContent, which wraps ReselectTimeslotPickerBody in a card. The body shows
 * the schedule view, a looping loading animation or an error text, depending on the step. The
 * drawer and the body look up BookingFlowViewModel through the same LocalViewModelStoreOwner, so
 * both get the same instance. The primary button passes the current schedule payload to
 * ReselectTimeslotViewModel before calling onPrimaryClick.
 */
package via.rider.features.timeslots.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexCtaButton
import hinwech.neumunster.R
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.ui.schedule.ScheduleRideView
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.features.timeslots.viewmodel.ReselectTimeslotViewModel

@Composable
fun ReselectTimeslotDrawerContent(
    bookingFlowEntrypoint: BookingFlowEntrypoint,
    title: String,
    subtitle: String,
    primaryButtonText: String,
    secondaryButtonText: String,
    onSecondaryClick: () -> Unit,
    onPrimaryClick: () -> Unit
) {

    // Fails with IllegalStateException when no owner is provided. Both view models below are
    // scoped to this owner, so they are kept across recompositions rather than recreated.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }

    val reselectTimeslotViewModel = viewModel<ReselectTimeslotViewModel>(viewModelStoreOwner = viewModelStoreOwner)

    val viewModel = hiltViewModel<BookingFlowViewModel>(viewModelStoreOwner)
    // Starts as null until the flow emits. Until then the body's else branch draws nothing and the
    // primary button stays disabled.
    val state = viewModel.bookingStepFlow.collectAsState(initial = null)

    val flowState = state.value
    // True only for the schedule-ride step. For example, a LoadingStep or FailureStep gives false,
    // which disables the confirm button. Keying remember on flowState rebuilds the value whenever
    // a new step arrives.
    val isPrimaryButtonEnabled = remember(flowState) { derivedStateOf { flowState is BookingStep.BookingStepScheduleRide } }
    // Holds the schedule-ride payload, or null for any other step. The primary onClick reads it
    // when tapped, so it always sends the payload from the latest composed step.
    val selectedTimeslot = remember(flowState) { derivedStateOf {
        when(flowState) {
            is BookingStep.BookingStepScheduleRide -> flowState.bookingScheduleRide
            else -> null
        } }
    }

    // isTraversalGroup makes accessibility services move through the title, subtitle, picker and
    // buttons as one group.
    Column(modifier = Modifier
        .semantics { isTraversalGroup = true },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(start = AppTheme.dimens.horizontal, top = AppTheme.dimens.titleTop, end = AppTheme.dimens.horizontal, bottom = 0.dp),
            style = AppTheme.typography.title,
        )
        // Uses the same side insets as the title with a different top gap. Both texts have zero
        // bottom padding, because the card below adds its own padding.
        Text(
            text = subtitle,
            modifier = Modifier.padding(start = AppTheme.dimens.horizontal, top = AppTheme.dimens.subtitleTop, end = AppTheme.dimens.horizontal, bottom = 0.dp),
            style = AppTheme.typography.body,
        )

        // Receives the raw step, including null, so the card content switches between picker,
        // loading and error in step with the buttons.
        ReselectTimeslotPickerContent(
            bookingFlowEntrypoint = bookingFlowEntrypoint,
            step = flowState,
        )

        // Both buttons take weight(1f), so they share the width left after the spacer equally.
        // subtitleTop serves as both the gap between them and the row's bottom padding.
        Row(
            modifier = Modifier.padding(start = AppTheme.dimens.horizontal, top = 0.dp, end = AppTheme.dimens.horizontal, bottom = AppTheme.dimens.subtitleTop),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            PlexCtaButton(
                text = secondaryButtonText,
                modifier = Modifier.weight(1f),
                onClick = onSecondaryClick,
                colors = CtaButtonDefaults.secondaryButtonColors()
            )

            Spacer(modifier = Modifier.width(AppTheme.dimens.subtitleTop))

            // The selection is recorded with onTimeslotSelected before onPrimaryClick runs, so the
            // view model already holds it when the caller reacts.
            PlexCtaButton(
                text = primaryButtonText,
                modifier = Modifier.weight(1f),
                onClick = {
                    reselectTimeslotViewModel.onTimeslotSelected(selectedTimeslot.value)
                    onPrimaryClick()
                },
                colors = CtaButtonDefaults.primaryButtonColors(),
                enabled = isPrimaryButtonEnabled.value
            )
        }
    }
}
/**
 * The caller's modifier is applied first, then padding on all sides by the horizontal dimension,
 * around the card.
 */
@Composable
fun ReselectTimeslotPickerContent(
    bookingFlowEntrypoint: BookingFlowEntrypoint,
    step: BookingStep?,
    modifier: Modifier = Modifier,
) {
    PlexCard(
        modifier = modifier
            .padding(AppTheme.dimens.horizontal),
    ) {
        ReselectTimeslotPickerBody(
            step = step,
            bookingFlowEntrypoint = bookingFlowEntrypoint,
        )
    }
}

/**
 * Chooses the card content by step type. A null step, or any step not matched below, draws
 * nothing.
 */
@Composable
private fun ReselectTimeslotPickerBody(
    step: BookingStep?,
    bookingFlowEntrypoint: BookingFlowEntrypoint,
) {
    when (step) {
        is BookingStep.StepContent -> {
            // Only the schedule-ride step shows the time picker; other content steps show nothing
            if (step is BookingStep.BookingStepScheduleRide) {
                // This is the same owner lookup as in the drawer, so hiltViewModel returns the
                // same BookingFlowViewModel that the drawer collects its steps from.
                val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }

                val viewModel = hiltViewModel<BookingFlowViewModel>(viewModelStoreOwner)

                // The plan, the current selection, the accessibility flag and the text style all
                // come from the schedule-ride payload of this step.
                ScheduleRideView(
                    bookingFlowEntrypoint,
                    step.bookingScheduleRide.rideSchedulePlan,
                    step.bookingScheduleRide.rideScheduleSelection,
                    step.bookingScheduleRide.isAccessibilityMode,
                    step.bookingScheduleRide.timePickerTextStyle(),
                    viewModel
                )
            }
        }

        is BookingStep.LoadingStep -> {
            // The composition stays null until the raw resource has loaded, and LottieAnimation
            // draws nothing until then.
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.lottie_loading_progress)
            )
            Column(
                modifier = Modifier.padding(bottom = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The animation loops for as long as the loading step is shown. FillWidth scales
                // it to the card width, and the large bottom padding reserves height under it.
                LottieAnimation(
                    composition = composition,
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 66.dp),
                    iterations = LottieConstants.IterateForever,
                    contentScale = ContentScale.FillWidth,
                )
            }
        }

        is BookingStep.FailureStep -> {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // An empty error message falls back to the generic server error string. A
                // non-empty message is shown as it is.
                Text(
                    text = step.errorMessage.ifEmpty { stringResource(via.rider.infra.R.string.error_server) },
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp),
                )
            }
        }

        else -> Unit
    }
}
