/*
 * Shows the trip details of one proposal or ride inside a drawer, using view models taken from the
 * composition. On entering composition, WithScope hands the constructor values to
 * TripDetailsViewModel and then starts loading. The resulting trip route decides how tall the
 * drawer is and whether it can be dragged, and that configuration reaches the content through
 * DrawerLocals. Drawer moves are sent to analytics and to the view model. A back press, or a close
 * request naming this proposal, calls onClosed. On leaving composition, the shared state is
 * cleared and a DrawerVisibilityEvent(false) is posted.
 */
package via.rider.features.trip_details.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.rememberSwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.atom.DraggableDrawerDefaults
import com.pelvevan.design_system.atom.DraggableDrawerSettings
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.AppTheme
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.eventbus.event.DrawerVisibilityEvent
import via.rider.features.alternative_lines.AlternativeLinesViewModel
import via.rider.features.alternative_lines.ui.AlternativeLinesBottomSheet
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerLocals
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.viewmodel.CloseButtonViewModel
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.viewmodel.ProposalViewModel
import via.rider.activities.multileg.AnalyticsDataForMultileg
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * All constructor values are read only when the screen enters composition; liveTripIds and
 * pickupTimeConfig are passed unchanged to both setProposalDetails and loadTripDetails.
 */
class DraggableTripDetailsDrawerScreen(
    private val proposalId: String,
    private val proposalType: String?,
    private val recurringRideType: RecurringType?,
    private val analyticsData: AnalyticsDataForMultileg?,
    private val showImLateOption: Boolean,
    private val showFooter: Boolean,
    private val passengersCount: Int?,
    private val proposalPrice: String?,
    private val pickupTimeConfig: PickupTimeConfig?,
    private val liveTripIds: Map<String, Boolean>,
    openedByUser: Boolean,
    onClosed: (() -> Unit)?
) : TripDetailsDrawerScreen(openedByUser, onClosed) {

    /**
     * One SkeletonWithHeader instance is held per screen, and createScreenState returns that same
     * object on every call.
     */
    private val content =
        AnimationAsset.SkeletonWithHeader.instance

    override fun createScreenState(): AnimationAsset = content

    /** Proposals that carry intermodal data belong to an intermodal trip. */
    private val isIntermodal: Boolean
        get() = analyticsData?.interModalData != null

    /**
     * Intermodal screens load legs with the intermodal flow; a proposal (shown with its analytics data) the proposal
     * flow; a booked ride the general one.
     */
    private fun legsDetailsFlowType(): LegsDetailsFlowType =
        if (isIntermodal) LegsDetailsFlowType.INTERMODAL else if (analyticsData != null) LegsDetailsFlowType.PROPOSAL else LegsDetailsFlowType.GENERAL

    @Composable
    override fun Footer() {
        // When showFooter is false, Footer emits nothing at all.
        if (showFooter) {
            TripDetailsFooter()
        }
    }

    @Composable
    override fun WithScope(content: @Composable (interactionSource: MutableInteractionSource) -> Unit) {
        // The handler is always enabled, so it takes every back press; if onClosed is null, the
        // press is consumed and nothing else happens.
        BackHandler(true) { onClosed?.invoke() }

        val optionViewModel = viewModel<CloseButtonViewModel>()

        // Runs once per composition of this screen, on each isOpen emission. The emitted value
        // itself is not read: only the stored openedProposalId matters. A null id is skipped, an
        // id equal to proposalId closes this screen, and any other id is ignored.
        LaunchedEffect(Unit) {
            optionViewModel.isOpen
                .onEach {
                    val id = optionViewModel.openedProposalId.value ?: return@onEach
                    when(id) {
                        proposalId -> {
                            this@DraggableTripDetailsDrawerScreen.onClosed?.invoke()
                        }
                    }
                }
                .collect()
        }

        val coroutineScope = rememberCoroutineScope()
        // The drawer starts half open, and this value is also the baseline for the first analytics
        // comparison below.
        val swipeableState = rememberSwipeableState<ExpandedType>(ExpandedType.Half)
        val proposalViewModel = viewModel<ProposalViewModel>()
        val tripDetailsViewModel = viewModel<TripDetailsViewModel>()
        val tripRoute by tripDetailsViewModel.tripRouteUiState.collectAsState()

        // Live tracking is stopped whenever the screen leaves composition, before the later
        // dispose blocks reset the rest.
        DisposableEffect(Unit) {
            onDispose {
                tripDetailsViewModel.clearLiveTracking()
            }
        }

        LaunchedEffect(Unit) {
            // The starting position is remembered so that each reported change is compared with
            // the position just before it.
            var previousExpandedType = swipeableState.currentValue
            // The first value is the current one, only later changes are reported
            snapshotFlow { swipeableState.currentValue }
                .drop(1)
                .collect { value ->
                    when {
                        // Only the ordering of analyticsRank matters. For example, if Expanded
                        // ranks above Half, moving Half to Expanded tracks an expand and the
                        // reverse move tracks a collapse; equal ranks track nothing.
                        value.analyticsRank() > previousExpandedType.analyticsRank() -> tripDetailsViewModel.runWithAnalytics { trackDrawerExpand() }
                        value.analyticsRank() < previousExpandedType.analyticsRank() -> tripDetailsViewModel.runWithAnalytics { trackDrawerCollapse() }
                    }
                    previousExpandedType = value

                    // Reaching Half or Collapsed notifies the view model; reaching Expanded, or
                    // any other value, does nothing here.
                    when (value) {
                        ExpandedType.Half,
                        ExpandedType.Collapsed,
                            -> tripDetailsViewModel.onDrawerHalfVisible()

                        else -> {}
                    }
                }
        }

        val configuration = LocalConfiguration.current
        val drawerColor = AppTheme.colors.surface
        // Tapping the drawer handle moves it to the next position
        val onTap: () -> Unit = {
            coroutineScope.launch {
                // Taps cycle Collapsed to Half to Expanded, then back to Half, so a tap never
                // collapses the drawer; any other state also goes to Half.
                val targetValue = when (swipeableState.currentValue) {
                    ExpandedType.Collapsed -> ExpandedType.Half
                    ExpandedType.Half -> ExpandedType.Expanded
                    ExpandedType.Expanded -> ExpandedType.Half
                    else -> ExpandedType.Half
                }
                swipeableState.animateTo(targetValue)
            }
        }
        // Only a successful route can turn dragging off. In that case there are no drag settings
        // and the height is the full screen, so a screenHeightDp of 800 gives 800.dp. A draggable
        // route gets height 0.dp. Loading and error states always stay draggable and take all
        // height.
        val config = when(val route = tripRoute) {
            is ViewState.Success -> {
                DrawerConfiguration(
                    takesAllHeight = route.data.isDraggable,
                    height = if (route.data.isDraggable) 0.dp else configuration.screenHeightDp.dp,
                    draggableDrawerSettings = if (route.data.isDraggable) DraggableDrawerSettings(
                        additionalVisibilityHeight = DraggableDrawerDefaults.openHeight(),
                        onTap = onTap) else null,
                    drawerColor = drawerColor,
                    swipeableState = swipeableState,
                )
            }
            else -> {
                DrawerConfiguration(
                    takesAllHeight = true,
                    draggableDrawerSettings = DraggableDrawerSettings(
                        additionalVisibilityHeight = DraggableDrawerDefaults.openHeight(),
                        onTap = onTap),
                    drawerColor = drawerColor,
                    swipeableState = swipeableState,
                )
            }
        }

        val altLinesViewModel = viewModel<AlternativeLinesViewModel>()

        // Content finds the drawer settings through DrawerLocals rather than through parameters,
        // so it must be composed inside this provider.
        CompositionLocalProvider(
            DrawerLocals provides config
        ) {
            content(rememberInteractionSource())
        }

        // Because the bottom sheet is composed after the content, it is drawn over it whenever the
        // view model marks it visible.
        if (altLinesViewModel.isBottomSheetVisible.value) {
            AlternativeLinesBottomSheet(altLinesViewModel.bottomSheetData)
        }

        val context = LocalContext.current
        val optionsSettings by proposalViewModel.dialogSettingsFlow().collectAsState()
        // Keyed on the settings, so every new non-null value opens the options dialog once; a null
        // value opens nothing.
        LaunchedEffect(optionsSettings) {
            optionsSettings?.let {
                openOptionsDialog(context, proposalViewModel, it)
            }
        }

        // Resets the opened proposal id and the dialog options to null in the shared view models
        // when this screen leaves composition.
        DisposableEffect(Unit) {
            onDispose {
                optionViewModel.setOpenedProposal(null)
                proposalViewModel.setDialogOptions(null)
            }
        }

        // Keyed on a constant, so this block runs once per composition. Proposal details are
        // stored first, then the screen-opened event is tracked, then loading starts, and all
        // three use the same flow type.
        DisposableEffect(true) {
            tripDetailsViewModel.setProposalDetails(
                context, proposalId, proposalType, recurringRideType,
                showImLateOption = showImLateOption,
                passengersCount = passengersCount,
                flowType = legsDetailsFlowType(),
                proposalPrice = proposalPrice,
                pickupTimeConfig = pickupTimeConfig,
                liveTripIds = liveTripIds
            )
            tripDetailsViewModel.runWithAnalytics { trackScreenOpened(analyticsData) }
            tripDetailsViewModel.loadTripDetails(
                context, proposalId, proposalType, recurringRideType, null, null, null, null, true, true,
                showImLateOption,
                flowType = legsDetailsFlowType(),
                proposalPrice = proposalPrice,
                pickupTimeConfig = pickupTimeConfig,
                liveTripIds = liveTripIds
            )
            // Disposal resets the trip details screen and posts that the drawer is no longer
            // visible.
            onDispose {
                tripDetailsViewModel.resetScreen()
                ViaRiderApplication.getInstance().eventBus.post(DrawerVisibilityEvent(false))
            }
        }
    }

    /**
     * Returns a composable lambda that draws nothing.
     */
    fun DisplayPlaceholder(): @Composable () -> Unit = {
    }

}
