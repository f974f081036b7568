/*
 * Renders the home screen's schedule chip and decides what a tap on it does.
 * HomeScreenScheduleChip takes its label either from the caller or from the scheduler view model's
 * CTA state. Both paths render through ScheduleChipContent, which adds the tutorial overlay shape
 * and accessibility semantics and then picks one of two chip styles. In the state-driven path, a
 * tap asks the home search contract for a result, then navigates to dropoff or opens the booking
 * flow, and logs an analytics event.
 */
package via.rider.features.home_search_screen.ui.home_screen_chips

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.helpers.DimensionHelper
import com.pelvevan.design_system.molecule.PlexSelectableChip
import com.pelvevan.design_system.molecule.SelectableChipLeadingIconScale
import com.pelvevan.design_system.molecule.SelectableChipState
import hinwech.neumunster.R
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.ScheduleChipSearchEvent
import via.rider.components.components.select_location_date_cta.SchedulerButtonViewModel
import via.rider.components.components.select_location_date_cta.SchedulerButtonState
import via.rider.components.components.select_location_date_cta.SchedulerCtaState
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.ui.bookingFlowChip
import via.rider.features.common.ui.cornerRadius
import via.rider.features.home_search_screen.viewmodel.HomeSearchActionResult
import via.rider.features.home_search_screen.viewmodel.HomeSearchContract
import via.rider.features.home_search_screen.viewmodel.HomeSearchViewModel
import via.rider.features.tutorial.model.TutorialId
import via.rider.features.tutorial.model.TutorialShape
import via.rider.features.tutorial.ui.tutorialOverlayShape
import via.rider.features.tutorial.viewmodel.TutorialComposableKey
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel
import via.rider.model.AddressType
import via.rider.model.AnalyticsEventType
import via.rider.util.DateTimeFormatters
import via.rider.util.ViewIdUtil

/**
 * The view models, CTA state and tutorial shape are resolved on every call, even when the
 * caller-supplied branch returns early, so both branches use the same overlay view model and shape
 * flow.
 */
@Composable
@UiComposable
fun HomeScreenScheduleChip(
    modifier: Modifier = Modifier,
    label: String? = null,
    isSelected: Boolean = false,
    onClick: (() -> Unit)? = null,
    onNavigateToDropoff: ((AddressType) -> Unit)? = null,
    usePlexChip: Boolean = false,
    homeSearchViewModel: HomeSearchContract = hiltViewModel<HomeSearchViewModel>(),
) {
    val context = LocalContext.current
    val viewModel = hiltViewModel<SchedulerButtonViewModel>()
    val overlayViewModel = hiltViewModel<TutorialOverlayViewModel>()
    // Delegation reads the latest CTA state, and a new state value triggers recomposition.
    val schedulerCtaState by viewModel.schedulerCtaState.collectAsState()
    // Converts the design-system corner radius to pixels for the tutorial overlay outline drawn
    // around this chip.
    val cornerRadiusPx = DimensionHelper.toPx(context, cornerRadius())
    // The flow is keyed by the home search tutorial and the SCHEDULE_CHIP key, then handed to the
    // overlay modifier in ScheduleChipContent.
    val shape: MutableStateFlow<TutorialShape?> = overlayViewModel.getTutorialShape(
        tutorialId = TutorialId.HomeSearchScreenTutorial,
        key = TutorialComposableKey.SCHEDULE_CHIP
    )

    // A caller-supplied label and click handler bypass the scheduler state.
    if (label != null && onClick != null) {
        // This branch runs only when both label and onClick are set. If just one is supplied, the
        // chip falls through to the scheduler-state path and that value is ignored. isSelected is
        // honored only in this branch.
        ScheduleChipContent(
            modifier = modifier,
            label = label,
            isSelected = isSelected,
            overlayViewModel = overlayViewModel,
            shape = shape,
            cornerRadius = cornerRadiusPx,
            usePlexChip = usePlexChip,
            onClick = onClick,
        )
        // Returning here keeps the scheduler-state rendering below from drawing a second chip.
        return
    }

    // Binding to a local val allows smart casts, which the delegated property does not. Hidden and
    // Unavailable states render no chip at all.
    when (val currentState = schedulerCtaState) {
        is SchedulerCtaState.SchedulerButtonAvailableState -> {
            val schedulerButtonState = currentState.schedulerButtonState
            // Only ScheduledState produces a dynamic label, its dateTime in the rider's
            // DateTimeSchedule format. The other states map to fixed string resources, e.g.
            // DepartNowState shows scheduler_now.
            val displayText = when (schedulerButtonState) {
                is SchedulerButtonState.ScheduledState -> {
                    val dateTimeSchedule = DateTimeFormatters.createFormat(
                        context,
                        DateTimeFormatters.RiderDateTimeFormat.DateTimeSchedule
                    )
                    dateTimeSchedule.format(schedulerButtonState.dateTime)
                }
                is SchedulerButtonState.DepartLaterOption -> stringResource(R.string.improvedPrebookingDepartLater)
                is SchedulerButtonState.DepartNowState -> stringResource(R.string.scheduler_now)
                is SchedulerButtonState.UnknownState -> stringResource(R.string.scheduler_when)
            }

            // The router is created during composition and captured by the click lambda, so each
            // recomposition of this branch builds a new one.
            val drawerRouter = DrawerRouterProvider.createRouter(context.applicationContext)
            // The chip is always unselected here, whatever isSelected was passed.
            ScheduleChipContent(
                modifier = modifier,
                label = displayText,
                isSelected = false,
                overlayViewModel = overlayViewModel,
                shape = shape,
                cornerRadius = cornerRadiusPx,
                usePlexChip = usePlexChip,
                onClick = {
                    onScheduleChipClick(
                        homeSearchViewModel = homeSearchViewModel,
                        schedulerButtonState = schedulerButtonState,
                        onNavigateToDropoff = onNavigateToDropoff,
                        drawerRouter = drawerRouter
                    )
                },
            )
        }

        is SchedulerCtaState.Hidden,
        is SchedulerCtaState.Unavailable -> {
            // no-op
        }
    }
}

/**
 * The contract chooses the navigation through onSchedulerButtonClick. This function only carries
 * out that choice. The tracking event is sent after either branch.
 */
private fun onScheduleChipClick(
    homeSearchViewModel: HomeSearchContract,
    schedulerButtonState: SchedulerButtonState,
    onNavigateToDropoff: ((AddressType) -> Unit)?,
    drawerRouter: DrawerRouter,
) {
    val result = homeSearchViewModel.onSchedulerButtonClick(schedulerButtonState)
    when (result) {
        is HomeSearchActionResult.NavigateToDropoff -> {
            // A host-supplied callback receives the address type. Without one, the drawer opens
            // home search full screen and the address type goes unused.
            if (onNavigateToDropoff != null) {
                onNavigateToDropoff(result.addressType)
            } else {
                drawerRouter.showHomeSearch(
                    initialState = ExpandedType.FullScreen,
                )
            }
        }
        // DismissedResult opens the booking flow from the HomeScreen entrypoint, and backing out
        // of it closes the drawer.
        HomeSearchActionResult.DismissedResult -> {
            drawerRouter.showBookingFlowVariant(
                bookingFlowEntrypoint = BookingFlowEntrypoint.HomeScreen,
                onBack = {
                    navigateBack(drawerRouter)
                }
            )
        }
    }

    // Logged on every click with the schedule chip as the search source, regardless of the result.
    UserEngagementTracking.trackEvent(ScheduleChipSearchEvent(AnalyticsEventType.RideSearchSource.SCHEDULE_CHIP))
}

/**
 * Back from the booking flow hides the drawer rather than restoring an earlier screen.
 */
private fun navigateBack(drawerRouter: DrawerRouter) {
    drawerRouter.hide()
}

/**
 * Shared rendering for both label sources. The caller decides the label, selection and click
 * behavior.
 */
@Composable
@UiComposable
private fun ScheduleChipContent(
    modifier: Modifier = Modifier,
    label: String,
    isSelected: Boolean = false,
    overlayViewModel: TutorialOverlayViewModel,
    shape: MutableStateFlow<TutorialShape?>,
    cornerRadius: Float,
    usePlexChip: Boolean = false,
    onClick: () -> Unit,
) {
    // The overlay shape is applied only while the home search tutorial is active.
    // testTagsAsResourceId exposes the prefixed dateChipView tag as a resource id for UI
    // automation.
    val tutorialModifier = modifier.tutorialOverlayShape(
        shouldApplyModifier = overlayViewModel.isTutorialActive(TutorialId.HomeSearchScreenTutorial),
        tutorialOverlayShapeState = shape,
        cornerRadiusPX = cornerRadius,
    ).semantics { role = Role.Button }
        .semantics { testTagsAsResourceId = true }
        .testTag(ViewIdUtil.addPrefix("dateChipView"))
    // The label is formatted into the talkback string, so screen readers announce the current date
    // or option. Both chip styles use it as their accessibility text.
    val scheduleChipTalkback = stringResource(R.string.talkback_time_and_date_chip, label)
    // Both chip styles get the same modifier, label, talkback text and click handler. They differ
    // in their components and leading icons.
    if (usePlexChip) {
        PlexSelectableChip(
            text = label,
            overflow = TextOverflow.Ellipsis,
            iconRes = R.drawable.plex_date_colored_24,
            state = if (isSelected) {
                SelectableChipState.SELECTED
            } else {
                SelectableChipState.ENABLED
            },
            leadingIconScale = SelectableChipLeadingIconScale.Contained,
            onClick = onClick,
            modifier = tutorialModifier,
            contentDescription = scheduleChipTalkback,
        )
    } else {
        bookingFlowChip(
            text = label,
            tutorialModifier = tutorialModifier,
            selected = isSelected,
            semanticsLabel = scheduleChipTalkback,
            leadingIconRes = R.drawable.ic_schedule_chip_leading,
            onClick = onClick,
        )
    }
}
