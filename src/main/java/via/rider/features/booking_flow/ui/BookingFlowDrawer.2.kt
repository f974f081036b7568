package via.rider.features.booking_flow.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.extension.conditional
import hinwech.neumunster.R
import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.entities.BookingStep.BookingStepPassengers
import via.rider.features.booking_flow.entities.BookingStep.BookingStepRideDetails
import via.rider.features.booking_flow.entities.BookingStep.BookingStepScheduleRide
import via.rider.features.booking_flow.entities.BookingStep.FailureStep
import via.rider.features.booking_flow.entities.BookingStep.LoadingStep
import via.rider.features.booking_flow.entities.BookingStep.StepContent
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.features.booking_flow.ui.schedule.ScheduleRideView
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.passengers_and_luggage.ui.PassengersAndLuggageSelectionView
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.util.ViewIdUtil

/**
 * This defaults to null so the failure button can be composed without any provider. The back
 * handler then receives null as its retry action.
 */
internal val LocalRetryAction = compositionLocalOf<(() -> Unit)?> { null }

@Composable
private fun StepLoadingView(
    step: LoadingStep,
    focusRequester: FocusRequester,
) {

    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.lottie_loading_progress),
    )

    Column(
        modifier = Modifier.padding(bottom = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookingFlowHeader(stringResource(step.titleRes), focusRequester, true)
        // IterateForever keeps the animation running for as long as the loading step stays
        // composed. The large bottom padding reserves space under it.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 66.dp),
            iterations = LottieConstants.IterateForever,
            contentScale = ContentScale.FillWidth,
        )
    }
}

@Composable
private fun StepLoadingFailedView(
    step: FailureStep,
    focusRequester: FocusRequester,
) {

    val totalSteps = remember { step.progress.totalSteps }
    val showProgress = remember { totalSteps > 1 }
    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BookingFlowHeader(stringResource(step.titleRes), focusRequester, true)
        // A null or empty server message falls back to the generic server error string.
        Text(text = step.errorMessage.takeIf { !it.isNullOrEmpty() } ?: stringResource(via.rider.infra.R.string.error_server), modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp))
    }
}

@Composable
private fun StepLoadingFailedViewButton(
    bookingFlowViewModel: BookingFlowViewModel? = hiltViewModel<BookingFlowViewModel>(),
) {

    val retryAction = LocalRetryAction.current

    MainBookingBtn(
        label = stringResource(via.rider.infra.R.string.got_it),
        isEnabled = true,
        onClick = { bookingFlowViewModel?.onBackClick(retryAction) },
    )
}

@Composable
private fun StepLoadingSuccessfulView(
    step: StepContent,
    focusRequester: FocusRequester,
    entrypoint: BookingFlowEntrypoint,
    bookingFlowViewModel: BookingFlowViewModel = hiltViewModel<BookingFlowViewModel>(),
) {

    // stepIndex is zero-based, so the shown number is one higher. For example, stepIndex 1 with
    // totalSteps 4 gives the subtitle "2 of 4" and progress 2 / 4 = 0.5.
    val currentStep = remember(step.progress.stepIndex) { step.progress.stepIndex + 1 }
    val totalSteps = remember { step.progress.totalSteps }
    val showProgress = remember { totalSteps > 1 }
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // This is recomputed only when currentStep changes. totalSteps is read once, when first
    // composed.
    val progress = remember(currentStep) { currentStep.toFloat() / totalSteps }
    val scrollState = rememberScrollState()

    // Capping the height at the screen height gives the inner verticalScroll a bounded maximum. A
    // scrollable column measured with an infinite height constraint throws at layout time.
    Column(
        modifier = Modifier.heightIn(max = screenHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookingFlowHeader(
            title = stringResource(step.titleRes),
            focusRequester = focusRequester,
            showBack = true,
            showProgress = showProgress,
            subtitle = "$currentStep ${stringResource(R.string.of)} $totalSteps",
            progress = progress,
        )
        // Bottom spacing sits on the inner column so it scrolls with the content instead of
        // staying fixed under the header.
        Column(
            modifier = Modifier
                .padding(bottom = AppTheme.spacing.bottom)
                // The passengers step handles its own scrolling
                .conditional(step !is BookingStepPassengers) {
                    verticalScroll(scrollState)
                },
        ) {
            when (step) {
                is BookingStepRideDetails -> BookingDetailsView(
                    rideDetails = step.rideDetails,
                    bookingFlowViewModel = bookingFlowViewModel,
                )
                is BookingStepPassengers -> step.passengersSelection.toPassengersSelectionView(
                    bookingFlowViewModel = bookingFlowViewModel,
                )
                is BookingStepScheduleRide -> step.bookingScheduleRide.toScheduleRideView(
                    entrypoint = entrypoint,
                    bookingFlowViewModel = bookingFlowViewModel,
                )
            }
        }
    }
}

@Composable
private fun StepLoadingSuccessfulViewButton(
    stepContent: StepContent,
    bookingFlowViewModel: BookingFlowViewModel? = hiltViewModel<BookingFlowViewModel>(),
) {

    val context = LocalContext.current
    // This is keyed on stepContent, so a new step instance recomputes the label. The context is
    // captured from the composition in which it was first remembered.
    val buttonText by remember(stepContent) {
        derivedStateOf {
            // A non-null subtitle always wins over Done/Next. Only null falls back, so an empty
            // subtitle gives an empty button label.
            stepContent.subtitle.takeIf { it != null }
                ?: if (stepContent.isLastStep) {
                    context.getString(R.string.done)
                } else {
                    context.getString(R.string.next)
                }
        }
    }
    val isButtonEnabled by remember(stepContent) {
        derivedStateOf {
            // The when has no else branch, so adding another StepContent subtype forces a decision
            // on its enabled state here.
            when (stepContent) {
                is BookingStepRideDetails -> {
                    // The ride details step can only advance once the travel reason passes its own
                    // validation.
                    stepContent.rideDetails.isTravelReasonValid()
                }
                is BookingStepPassengers -> {
                    // Next stays disabled until at least one passenger is selected. Luggage alone
                    // does not count.
                    stepContent.passengersSelection.totalPassengerCount > 0
                }
                is BookingStepScheduleRide -> {
                    true
                }
            }
        }
    }

    MainBookingBtn(
        label = buttonText,
        isEnabled = isButtonEnabled,
        onClick = {
            bookingFlowViewModel?.onNextStepClicked(stepContent)
        },
    )
}

@SuppressLint("ComposableNaming")
@Composable
private fun PassengersAndLuggageSelection.toPassengersSelectionView(
    bookingFlowViewModel: BookingFlowViewModel,
) {
    PassengersAndLuggageSelectionView(
        passengerOptions = passengerOptionSelections,
        luggageOptions = luggageOptionSelections,
        bookingFlowViewModel = bookingFlowViewModel,
    )
}

@SuppressLint("ComposableNaming")
@Composable
private fun BookingScheduleRide.toScheduleRideView(
    entrypoint: BookingFlowEntrypoint,
    bookingFlowViewModel: BookingFlowViewModel,
) {
    ScheduleRideView(
        entrypoint,
        availableTimeslots,
        selectedTimeslot,
        schedulingOptions,
        textStyle(),
        bookingFlowViewModel,
    )
}

/**
 * The last step is the one whose one-based position equals the total. For example, stepIndex 3
 * with totalSteps 4 is last.
 */
private val StepContent.isLastStep: Boolean
    get() = progress.stepIndex + 1 == progress.totalSteps

@Composable
private fun MainBookingBtn(
    label: String,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    PlexCtaButton(
        label = label,
        isEnabled = isEnabled,
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppTheme.spacing.medium,
                end = AppTheme.spacing.medium,
                bottom = AppTheme.spacing.medium,
            )
            .testTag(ViewIdUtil.addPrefix("bookingBottomCta")),
        style = CtaButtonDefaults.primaryButtonColors(),
    )
}

/**
 * stepIndex 1 of 4 renders as "2 of 4" with a half-filled progress bar.
 */
private fun buildSampleSuccessStep() = BookingStepRideDetails(
    progress = StepProgress(stepIndex = 1, totalSteps = 4),
    rideDetails = BookingRideDetails(
        showLocationComments = true,
        travelReasonDetails = listOf(
            TravelReasonDetails("travel reson", "travel type"),
        ),
        originName = "Home",
        notesPickup = "pickup details",
        destinationName = "Work",
        notesDropoff = "dropoff details",
    ),
)

private fun buildSampleFailedStep() = FailureStep(
    progress = StepProgress(stepIndex = 1, totalSteps = 4),
    titleRes = R.string.scheduler_header,
    errorMessage = "There was an error fetching available timeslots",
)
