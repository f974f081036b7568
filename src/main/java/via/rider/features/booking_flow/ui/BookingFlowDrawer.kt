package via.rider.features.booking_flow.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalFocusManager
import androidx.hilt.navigation.compose.hiltViewModel
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingStepType
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.drawer.LocalDrawerConfiguration

/**
 * Drawer that manages which step of the booking flow the user sees.
 * Receives the requested step type and the entrypoint of the flow.
 */
class BookingFlowDrawer(
    private val requestedBookingStepType: BookingStepType? = null,
    private val bookingFlowEntrypoint: BookingFlowEntrypoint,
    private val onBack: (() -> Unit)? = null
) : DrawerScreen.DrawerScreenBase() {

    @Composable
    override fun Content(
        onHeightCallback: (Int) -> Unit,
        onCoordinatesReady: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource,
    ) {
        val bookingFlowViewModel: BookingFlowViewModel = hiltViewModel()
        val currentStep by bookingFlowViewModel.bookingStepFlow
            .collectAsState(null)

        // The flow is collected with an initial null, so nothing is drawn until the view model
        // emits its first step.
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
        val vm = hiltViewModel<BookingFlowViewModel>()
        // Keyed on Unit, so the scope effect starts once when WithScope enters composition, not on
        // every recomposition. It starts again only if WithScope leaves and re-enters.
        LaunchedEffect(Unit) {
            vm.runWithScopeEffect(requestedBookingStepType, bookingFlowEntrypoint)
        }
        // Remembered so the same lambda instance stays stable across recompositions. The system
        // back button and LocalRetryAction share it, so a retry does exactly what back does.
        val backAction = remember(vm, this) { { vm.onBackClick(onBack) } }
        // Always enabled, so system back is handled here for as long as this drawer is composed.
        BackHandler(enabled = true, onBack = backAction)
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
        val input = LocalFocusManager.current
        val ftfocus = remember { FocusRequester() }
        if (content is BookingStep.TitledStep) {
            // Keyed on the title resource, so focus moves only when the title changes.
            // Recompositions of the same step leave focus alone.
            LaunchedEffect(content.titleRes) {
                // Focus is cleared first so the request lands on the new step's focus target.
                input.clearFocus()
                ftfocus.requestFocus()
            }
        }
        Column {
            // The non-filling weight lets the step shrink to its own height while capping it, so
            // the footer below keeps its space. Size changes between steps are animated.
            Box(modifier = Modifier.animateContentSize().weight(1f, fill = false)) {
                when (content) {
                    is BookingStep.LoadingStep ->
                        showStepLoading(
                            content = content,
                            ftfocus = ftfocus
                        )

                    is BookingStep.StepContent ->
                        showStepLoadingSuccessful(
                            content = content,
                            ftfocus = ftfocus,
                            entrypoint = entrypoint
                        )

                    is BookingStep.FailureStep ->
                        showStepLoadingFailed(
                            content = content,
                            ftfocus = ftfocus
                        )
                    is BookingStep.ProposalSearchContent ->
                        bookingFlowViewModel.navigateToProposalSearch(content)

                    else -> Box(Modifier)
                }
            }
            // Bottom section below the step, shown only for steps that have one
            val bottomContent: (@Composable () -> Unit)? = when (content) {
                is BookingStep.FailureStep -> { { showStepLoadingFailedFooter() } }
                is BookingStep.StepContent -> { { showStepLoadingSuccessfulFooter(content) } }
                else -> null
            }
            // Only failure and content steps define a footer.
            AnimatedVisibility(visible = bottomContent != null) {
                bottomContent?.invoke()
            }
        }
    }
}
