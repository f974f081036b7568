/*
 * Shows a multi-step booking flow inside a drawer and lets the view model decide which step is on
 * screen. WithScope starts the flow once and forwards each completion to onSelected. It routes
 * system back presses to the view model and provides the drawer configuration and a back action to
 * the content below it. Content collects the view model's current step and draws nothing until one
 * arrives. renderDrawerContent then dispatches by step kind to the loading, content or failure
 * views, and adds a bottom button only for content and failure steps. Every hiltViewModel call
 * here is keyed only by class, so calls under the same ViewModelStoreOwner get one shared view
 * model.
 */
package via.rider.features.booking_flow.ui

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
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
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.BookingStep.BookingStepPassengers
import via.rider.features.booking_flow.entities.BookingStep.BookingStepRideDetails
import via.rider.features.booking_flow.entities.BookingStep.BookingStepScheduleRide
import via.rider.features.booking_flow.entities.BookingStep.FailureStep
import via.rider.features.booking_flow.entities.BookingStep.LoadingStep
import via.rider.features.booking_flow.entities.BookingStep.StepContent
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.features.booking_flow.ui.schedule.ScheduleRideView
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingStepType
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.drawer.LocalDrawerConfiguration
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.passengers_and_luggage.ui.PassengersAndLuggageSelectionView
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.util.ViewIdUtil

/**
 * Drawer that manages which step of the booking flow the user sees.
 * Receives the requested step type and the entrypoint of the flow.
 */
class BookingFlowDrawer(
    private val requestedBookingStepType: BookingStepType? = null,
    private val bookingFlowEntrypoint: BookingFlowEntrypoint,
    private val onBack: (() -> Unit)? = null,
    private val onSelected: (() -> Unit)? = null,
) : DrawerScreen.DrawerScreenBase() {

    /**
     * Called inside WithScope's content lambda, so the flow has already been started and the
     * locals from WithScope are in place when the step views read them.
     */
    @Composable
    override fun Content(
        onHeightCallback: (Int) -> Unit,
        onCoordinatesReady: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource,
    ) {
        // Resolves the same view model instance that WithScope started, because both calls use the
        // default class key.
        val bookingFlowViewModel: BookingFlowViewModel = hiltViewModel()
        // The initial value null stands for "no step yet", so the drawer stays empty until
        // bookingStepFlow emits its first step.
        val currentStep by bookingFlowViewModel.bookingStepFlow
            .collectAsState(null)

        currentStep?.let { content ->
            renderDrawerContent(content, bookingFlowEntrypoint, bookingFlowViewModel)
        }
    }

    /**
     * Starts the view model's effect for this drawer, handles the back button
     * and provides the drawer locals to [content].
     */
    @Composable
    override fun WithScope(content: @Composable (interactionSource: MutableInteractionSource) -> Unit) {
        // Must be the same instance Content reads; otherwise the started flow and the rendered
        // steps would belong to different view models.
        val vm = hiltViewModel<BookingFlowViewModel>()
        // Keyed on Unit, this effect runs once each time WithScope enters composition, not on
        // recomposition, so the flow is not restarted when the step changes.
        LaunchedEffect(Unit) {
            vm.startBookingFlow(bookingFlowEntrypoint, requestedBookingStepType)
        }
        // A single requested step completes once the rider has chosen there (the schedule step: the
        // time); onSelected takes it on from there.
        LaunchedEffect(Unit) { vm.bookingFlowCompletedFlow.collect { onSelected?.invoke() } }
        // Keyed on the view model and this drawer, the lambda keeps one identity across
        // recompositions. The same lambda serves both as the back handler and as LocalRetryAction.
        val backAction = remember(vm, this) { { vm.onBackClick(onBack) } }
        // Always enabled, so while the drawer is composed the system back press never reaches
        // earlier handlers and goes through the view model instead.
        BackHandler(enabled = true, onBack = backAction)
        // Every step is laid out in a drawer that takes the full height and starts fully expanded.
        CompositionLocalProvider(
            LocalDrawerConfiguration provides DrawerConfiguration(
                takesAllHeight = true,
                isFullyExpanded = true,
            ),
            LocalRetryAction provides backAction,
        ) {
            content(rememberInteractionSource())
        }
    }

    /**
     * Routes each [BookingStep] variant to its composable and shows the
     * bottom section for the steps that have one.
     */
    @Composable
    private fun renderDrawerContent(
        content: BookingStep,
        entrypoint: BookingFlowEntrypoint,
        bookingFlowViewModel: BookingFlowViewModel
    ) {
        // Keyboard focus is cleared first so that the new step's title can take focus when a
        // titled step appears.
        val input = LocalFocusManager.current
        val ftfocus = remember { FocusRequester() }
        if (content is BookingStep.TitledStep) {
            // Keyed on titleRes, focus moves only when the title resource changes. Two consecutive
            // steps with the same title do not re-trigger it.
            LaunchedEffect(content.titleRes) {
                input.clearFocus()
                // ftfocus is attached to the title through BookingFlowHeader in each step view, so
                // this targets the header that was just shown.
                ftfocus.requestFocus()
            }
        }
        Column {
            // weight with fill false lets the step shrink to its content but never past the space
            // left in the Column. This keeps the bottom button visible, and animateContentSize
            // smooths height changes between steps.
            Box(modifier = Modifier.animateContentSize().weight(1f, fill = false)) {
                when (content) {
                    is BookingStep.LoadingStep ->
                        StepLoadingView(
                            step = content,
                            focusRequester = ftfocus
                        )

                    is BookingStep.StepContent ->
                        StepLoadingSuccessfulView(
                            step = content,
                            focusRequester = ftfocus,
                            entrypoint = entrypoint
                        )

                    is BookingStep.FailureStep ->
                        StepLoadingFailedView(
                            step = content,
                            focusRequester = ftfocus
                        )
                    is BookingStep.ProposalSearchContent ->
                        LaunchedEffect(content) {
                            // This step has no UI of its own. Navigation is fired once per
                            // distinct content value, and the Box stays empty.
                            bookingFlowViewModel.navigateToProposalSearch(content)
                        }

                    else -> Box(Modifier)
                }
            }
            // Bottom section below the step, shown only for steps that have one
            val bottomContent: (@Composable () -> Unit)? = when (content) {
                is BookingStep.FailureStep -> { { StepLoadingFailedViewButton() } }
                is BookingStep.StepContent -> { { StepLoadingSuccessfulViewButton(content) } }
                else -> null
            }
            // The button area slides in or out as the step kind switches between one that has a
            // button and one that does not. For example, it animates in going from a loading step
            // to a content step.
            AnimatedVisibility(visible = bottomContent != null) {
                bottomContent?.invoke()
            }
        }
    }
}

/**
 * The default is null, so outside WithScope the failure button passes null to onBackClick.
 */
internal val LocalRetryAction = compositionLocalOf<(() -> Unit)?> { null }

@Composable
internal fun StepLoadingView(
    step: LoadingStep,
    focusRequester: FocusRequester,
) {

    // Until the raw resource is parsed, composition is null and the animation area draws nothing.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.lottie_loading_progress),
    )

    Column(
        modifier = Modifier.padding(bottom = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookingFlowHeader(stringResource(step.titleRes), focusRequester, true)
        // Loops indefinitely and stops only when a different step replaces this view.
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
internal fun StepLoadingFailedView(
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
        // A null or empty errorMessage falls back to the generic server error string, so the
        // failure body is never blank.
        Text(text = step.errorMessage.takeIf { !it.isNullOrEmpty() } ?: stringResource(via.rider.infra.R.string.error_server), modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 32.dp))
    }
}

@Composable
internal fun StepLoadingFailedViewButton(
    bookingFlowViewModel: BookingFlowViewModel? = hiltViewModel<BookingFlowViewModel>(),
) {

    // Inside WithScope this is the drawer's back action, so the Got it button exits through the
    // view model's back handling.
    val retryAction = LocalRetryAction.current

    MainBookingBtn(
        label = stringResource(via.rider.infra.R.string.got_it),
        isEnabled = true,
        onClick = { bookingFlowViewModel?.onBackClick(retryAction) },
    )
}

@Composable
internal fun StepLoadingSuccessfulView(
    step: StepContent,
    focusRequester: FocusRequester,
    entrypoint: BookingFlowEntrypoint,
    bookingFlowViewModel: BookingFlowViewModel = hiltViewModel<BookingFlowViewModel>(),
) {

    // stepIndex is zero-based and shown one-based. With stepIndex 1 and totalSteps 4, currentStep
    // is 2, progress is 2/4 = 0.5, and the progress title shows 2, then the of string, then 4.
    val currentStep = remember(step.progress.stepIndex) { step.progress.stepIndex + 1 }
    val totalSteps = remember { step.progress.totalSteps }
    // A flow with a single step gets no progress bar, because 1 of 1 carries no information.
    val showProgress = remember { totalSteps > 1 }
    // Gives the column a bounded height so that verticalScroll below has a finite maximum to
    // scroll within. Without it, tall steps would overflow the drawer.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    val progress = remember(currentStep) { currentStep.toFloat() / totalSteps }
    val scrollState = rememberScrollState()

    Column(
        modifier = Modifier.heightIn(max = screenHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookingFlowHeader(
            title = stringResource(step.titleRes),
            titleFocusRequester = focusRequester,
            shouldShowBackButton = true,
            shouldShowProgress = showProgress,
            progressTitle = "$currentStep ${stringResource(R.string.of)} $totalSteps",
            progress = progress,
        )
        Column(
            modifier = Modifier
                .padding(bottom = AppTheme.spacing.bottom)
                // The passengers step handles its own scrolling
                .conditional(step !is BookingStepPassengers) {
                    verticalScroll(scrollState)
                },
        ) {
            // Every StepContent kind fills the scrollable body, and only the passengers step opts
            // out of the scroll modifier above.
            when (step) {
                is BookingStepRideDetails -> BookingDetailsView(
                    bookingRideDetails = step.rideDetails,
                    viewModel = bookingFlowViewModel,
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
    // Keyed on stepContent, so the label is rebuilt for each new step. A non-null subtitle always
    // wins. Otherwise a step at index 3 of 4 is the last one and shows Done, while index 1 of 4
    // shows Next.
    val buttonText by remember(stepContent) {
        derivedStateOf {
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
            // This when has no else, so it compiles only because these three cases cover all of
            // StepContent's subtypes. A new subtype must be given an enabled rule here.
            when (stepContent) {
                is BookingStepRideDetails -> {
                    // Ride details can advance only when the travel reason passes the details' own
                    // validity check.
                    stepContent.rideDetails.isTravelReasonValid()
                }
                is BookingStepPassengers -> {
                    // At least one passenger must be selected. With zero passengers the button
                    // stays disabled whatever the luggage selection.
                    stepContent.passengersSelection.totalPassengerCount > 0
                }
                is BookingStepScheduleRide -> {
                    true
                }
            }
        }
    }

    // The whole current step is handed to onNextStepClicked, so the view model works out what
    // comes next from the step itself.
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
    // The view model is the listener, so selection changes go straight back to it and come out
    // again as a new passengers step on bookingStepFlow.
    PassengersAndLuggageSelectionView(
        passengerOptionSelections = passengerOptionSelections,
        luggageOptionSelections = luggageOptionSelections,
        listener = bookingFlowViewModel,
    )
}

@SuppressLint("ComposableNaming")
@Composable
private fun BookingScheduleRide.toScheduleRideView(
    entrypoint: BookingFlowEntrypoint,
    bookingFlowViewModel: BookingFlowViewModel,
) {
    // Positional arguments must stay in ScheduleRideView's parameter order; the view model comes
    // last as its callback target.
    ScheduleRideView(
        entrypoint,
        rideSchedulePlan,
        rideScheduleSelection,
        isAccessibilityMode,
        timePickerTextStyle(),
        bookingFlowViewModel,
    )
}

/**
 * True when the one-based position equals the total. For example, stepIndex 3 with totalSteps 4
 * gives 4 == 4.
 */
private val StepContent.isLastStep: Boolean
    get() = progress.stepIndex + 1 == progress.totalSteps

@Composable
private fun MainBookingBtn(
    label: String,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    // The test tag is prefixed through ViewIdUtil, so UI tests find this one button on every step
    // by the same id.
    PlexCtaButton(
        text = label,
        enabled = isEnabled,
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppTheme.spacing.medium,
                end = AppTheme.spacing.medium,
                bottom = AppTheme.spacing.medium,
            )
            .testTag(ViewIdUtil.addPrefix("bookingBottomCta")),
        colors = CtaButtonDefaults.primaryButtonColors(),
    )
}

/**
 * A fixed ride-details step at index 1 of 4, which renders as step 2 with progress 0.5 and the
 * Next label.
 */
internal fun buildSampleSuccessStep() = BookingStepRideDetails(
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

/**
 * A fixed failure step with a non-empty errorMessage, so the failed view shows this text instead
 * of the server error fallback.
 */
internal fun buildSampleFailedStep() = FailureStep(
    progress = StepProgress(stepIndex = 1, totalSteps = 4),
    titleRes = R.string.scheduler_header,
    errorMessage = "There was an error fetching available timeslots",
)
