/*
 * Builds the trip details drawer content in Compose and the helpers its buttons and effects call.
 * TripDetailsLoadedStateComposable draws the route legs in a scrolling column and starts the
 * boarding zoom, ride status, impression and scroll analytics effects; in some feedback states it
 * also dispatches a legacy trip reset or offers an End ride button.
 * TripDetailsLoadingStateComposable loops a Lottie animation while the route loads.
 * TripDetailsFooter shows the footer only once the route state is a Success and sends its click
 * either to bookSelectedRide or to the trip view model. The view models come from viewModel(), so
 * composables under the same ViewModelStoreOwner share one TripDetailsViewModel and one
 * ProposalViewModel.
 */
package via.rider.features.trip_details.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexCtaButtonStyle
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.topShadow
import hinwech.neumunster.R
import via.rider.RiderAppComponent
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.analytics.AnalyticsLogger
import via.rider.analytics.logs.trip.TripItineraryScreenImpressionAnalyticsEvent
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.ui.DisclaimerLabel
import via.rider.features.common.ui.SectionBadgeStyle
import via.rider.features.common.viewmodel.RequestState
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.feedback.FeedbackViewModel
import via.rider.features.intermodal.model.IntermodalLegUIModel
import via.rider.features.intermodal.model.resolveTripDetailsRideType
import via.rider.features.payments.di.PaymentEntryPoint
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.proposal.di.ProposalEntryPoint
import via.rider.features.trip_details.events.EndRideClickedAnalyticsEvent
import via.rider.features.trip_details.model.BannerUiModel
import via.rider.features.trip_details.model.TripRouteEndLegUiModel
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteStartLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.WalkingLegUIModel
import via.rider.features.trip_details.model.analyticsTripType
import via.rider.features.trip_details.ui.options.OptionsDialog
import via.rider.features.trip_details.ui.options.OptionsSettings
import via.rider.features.trip_details.ui.timeline.TripRouteTimelineVerticalLine
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.features.wait_for_ride.analytics.WaitForRideTripDetailsEvent
import via.rider.features.zoom_button.LegacyTripDetailsZoomButtonViewModel
import via.rider.features.zoom_button.model.type.WaitForRideZoomType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.utils.AccessibilityUtils
import via.rider.model.PaymentFlowData
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.events.proposal.BookRideClickOrigin
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.util.findFragmentActivity
import via.rider.viewmodel.ProposalViewModel
import timber.log.Timber
import java.util.Locale

/**
 * Renders a loaded route; disableEffects skips the ride status, impression and scroll tracking
 * effects, but the boarded zoom effect and the legacy reset effect still run.
 */
@Composable
fun TripDetailsLoadedStateComposable(
    tripRouteState: RequestState.Success<TripRouteUIModel>,
    disableEffects: Boolean = false,
    source: String? = null
) {
    val tripDetailsViewModel: TripDetailsViewModel = viewModel<TripDetailsViewModel>()
    val proposalViewModel: ProposalViewModel = viewModel<ProposalViewModel>()
    val context = LocalContext.current
    // The router comes from the application context, so every screen in the app reads the same
    // currentScreen flow.
    val drawerRouter = DrawerRouterProvider.get(context.applicationContext)
    val scrollState = rememberScrollState()
    val drawerScreenState = drawerRouter.currentScreen.collectAsState()
    // drawerScreen is a snapshot taken during this composition; the effects and click handlers
    // below capture this value.
    val drawerScreen = drawerScreenState.value
    // The initial false means the zoom effect below first runs with false and acts only once the
    // flow reports a boarded ride.
    val isRideBoarded = tripDetailsViewModel.isRideBoardedFlow().collectAsState(initial = false)
    val legacyZoomButtonViewModel: LegacyTripDetailsZoomButtonViewModel =
        viewModel<LegacyTripDetailsZoomButtonViewModel>()
    val repositoriesContainer = RepositoriesContainer.getInstance()

    // Keyed on the boarded flag, so the effect restarts on each change; only a change to true sets
    // the pickup and location zoom, and going back to false leaves the zoom as it was.
    LaunchedEffect(isRideBoarded.value) {
        if (isRideBoarded.value) {
            legacyZoomButtonViewModel.setWaitForRideZoom(WaitForRideZoomType.PICKUP_AND_LOCATION)
        }
    }

    if (!disableEffects) {
        // Restarts on every rideStatus change; both checks run each time, so one status can post
        // the wait-for-ride event and also report the in-ride impression.
        LaunchedEffect(tripRouteState.value.rideStatus) {
            if (tripDetailsViewModel.isRideAccepted()) {
                ViaRiderApplication.getInstance().eventBus.post(WaitForRideTripDetailsEvent(tripRouteState.value))
            }

            if (tripDetailsViewModel.isRideBoarded()) {
                tripDetailsViewModel.track {
                    reportInRideImpression(tripRouteState.value)
                }
            }
        }

        // The constant key runs this once each time the composable enters composition; a later
        // drawer screen change does not report a second impression.
        LaunchedEffect(true) {
            if (drawerScreen is DraggableTripDetailsDrawerScreen || source == "next_rides") {
                // openedByUser can only come from a draggable trip details screen; a "next_rides"
                // source on another screen counts as not opened from the banner, so the report
                // keeps its proposal fields and uses "proposal" as the ride status.
                val openedByUser = if (drawerScreen is DraggableTripDetailsDrawerScreen) {
                    (drawerScreen as DraggableTripDetailsDrawerScreen).openedByUser
                } else false

                reportTripDetailsImpression(
                    tripRouteState = tripRouteState,
                    tripDetailsViewModel = tripDetailsViewModel,
                    proposalViewModel = proposalViewModel,
                    openFromBanner = openedByUser,
                    source = source
                )
            }
        }

        LaunchedEffect(scrollState) {
            // snapshotFlow emits only when the scroll offset changes, so the collector sees each
            // new position once, and a held position is not tracked again.
            snapshotFlow { scrollState.value }
                .collect(ScrollTrackingCollector(tripDetailsViewModel))
        }
    }

    // The top shadow divider shows only after scrolling; on the draggable trip details screen it
    // also needs a missing header. Example: offset 0 draws nothing, and offset 12 on another
    // screen draws it.
    if (scrollState.value != 0 &&
        (drawerScreenState.value !is DraggableTripDetailsDrawerScreen || tripRouteState.value.header == null)
    ) {
        PlexDivider(
            modifier = Modifier.topShadow(),
            thickness = 1.dp,
            color = AppTheme.colors.divider.copy(alpha = 0.4f)
        )
    }

    Column(
        modifier = Modifier.verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val feedbackViewModel: FeedbackViewModel = viewModel<FeedbackViewModel>()
        val tripRoute = tripRouteState.value

        tripRoute.intermodalBanner?.let { banner ->
            IntermodalPickupTimeDisclaimer(banner)
        }

        // A dashed connector goes before every leg except the first, so three legs draw two
        // connectors.
        tripRoute.legs.forEachIndexed { index, tripRouteLeg ->
            if (index != 0) {
                ConnectedLegDashedLine()
            }
            tripRouteLeg.DrawLeg()
        }

        // The reset is dispatched once each time all three conditions start to hold, not on every
        // recomposition.
        val feedbackRelevant = feedbackViewModel.isFeedbackRelevant()
        if (!feedbackRelevant) {
            if (!feedbackViewModel.isFeedbackPending()) {
                if (tripDetailsViewModel.isBoardedRide()) {
                    LaunchedEffect(Unit) {
                        // Dispatches exactly one reset event; which one depends on the
                        // drop-off-first setting.
                        dispatchLegacyReset(repositoriesContainer)
                    }
                }
            }
        }

        // The End ride button exists only on the ride details drawer screen, and only while
        // feedback is relevant, which is the opposite of the reset condition above.
        if (drawerScreen is DraggableRideDetailsDrawerScreen) {
            if (feedbackRelevant) {
                // On click, the event is logged with the route's ride and trip ids before the
                // drawer closes and the feedback or reset step runs.
                PlexCtaButton(
                    text = LocalContext.current.getString(R.string.end_ride),
                    modifier = Modifier.padding(24.dp),
                    style = PlexCtaButtonStyle,
                    colors = CtaButtonDefaults.secondaryColors(),
                    onClick = {
                        AnalyticsLogger.log(EndRideClickedAnalyticsEvent(tripRoute.rideId, tripRoute.tripId))
                        closeFeedbackAndReset(
                            tripDetailsViewModel,
                            feedbackViewModel,
                            repositoriesContainer,
                            (drawerScreen as DraggableRideDetailsDrawerScreen).onClosed
                        )
                    }
                )
            }
        }
        // The trailing spacer keeps the last leg or the button clear of the drawer's bottom edge
        // while scrolled to the end.
        Spacer(modifier = Modifier.height(AppTheme.spacing.large))
    }
}

/**
 * Shows the loading animation picked by loadingType; Expanded is the default.
 */
@Composable
fun TripDetailsLoadingStateComposable(
    onHeightCallback: (Int) -> Unit,
    loadingType: LoadingType = LoadingType.Expanded
) {
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(loadingType.animationRes))
    // Expanded insets the animation by the medium horizontal spacing, and FullWidth stretches it
    // across the available width.
    val modifier = when (loadingType) {
        LoadingType.Expanded -> Modifier.padding(horizontal = AppTheme.spacing.medium)
        LoadingType.FullWidth -> Modifier.fillMaxWidth()
    }
    // Int.MAX_VALUE iterations keep the animation looping for as long as it stays composed; until
    // the composition loads, composition is null.
    LottieAnimation(
        composition = composition,
        modifier = modifier,
        iterations = Int.MAX_VALUE,
        alignment = Alignment.TopCenter,
        contentScale = ContentScale.FillWidth
    )
}

/**
 * The fixed-height column aligns with the timeline indent; the line takes the whole height through
 * weight(1f), less the small top padding.
 */
@Composable
fun ConnectedLegDashedLine(height: Dp = AppTheme.spacing.medium) {
    Column(
        modifier = Modifier
            .height(height)
            .padding(start = AppTheme.spacing.timelineIndent, end = AppTheme.spacing.large)
    ) {
        TripRouteTimelineVerticalLine(
            AppTheme.colors.timelineLine,
            Modifier
                .weight(1f)
                .padding(top = AppTheme.spacing.small)
        )
    }
}

/**
 * Draws nothing unless the trip route state is a Success; loading and error states leave the
 * footer empty.
 */
@Composable
fun TripDetailsFooter() {
    val tripDetailsViewModel: TripDetailsViewModel = viewModel<TripDetailsViewModel>()
    val proposalViewModel: ProposalViewModel = viewModel<ProposalViewModel>()
    val context = LocalContext.current
    val activity = context.findFragmentActivity()
    val paymentClientsContainer = PaymentEntryPoint.getEntryPoint(context).getPaymentProviders()
    val tripRouteState = tripDetailsViewModel.tripRouteState.collectAsState().value
    // Remembered across recompositions and starting false; it reaches the footer as
    // isButtonLoading.
    val buttonLoading = remember { mutableStateOf(false) }

    if (tripRouteState is RequestState.Success) {
        val tripRoute = tripRouteState.value
        val timerState = proposalViewModel.timerState.collectAsState()

        val selectedProposalContainer = proposalViewModel.selectedProposalContainer.collectAsState()

        val intermodalRideState = proposalViewModel.intermodalRideState
        val oneTapBookingState = proposalViewModel.oneTapBookingState

        val isButtonLoading = buttonLoading.value
        val isRideIntermodal = intermodalRideState.value
        // A missing countdown value becomes 0 seconds.
        val remainingTime = timerState.value.secondsRemaining ?: 0
        val timerProgress = timerState.value.progress

        // Calls the TripDetailsFooter overload that takes a model; the choice between the two
        // click paths uses the clicked item's proposalType.
        TripDetailsFooter(
            model = tripRoute,
            shouldShowTimer = oneTapBookingState,
            isButtonLoading = isButtonLoading,
            isButtonEnabled = isRideIntermodal,
            countdownDurationSeconds = remainingTime,
            progressDuration = timerProgress,
            onClick = {
                if (it.proposalType == "multi_providers") {
                    // "multi_providers" books the proposal that the selected container holds at
                    // click time, not at composition time.
                    bookSelectedRide(
                        activity,
                        proposalViewModel,
                        paymentClientsContainer,
                        selectedProposalContainer.value
                    )
                } else {
                    // Every other proposal type goes to the trip view model with the current
                    // proposal request.
                    tripDetailsViewModel.onFooterButtonClick(
                        it,
                        proposalViewModel.proposalRequest
                    )
                }
            },
        )
    }
}

/**
 * Header of the trip details drawer.
 */
@Composable
private fun TripDetailsHeader(
    modifier: Modifier = Modifier,
    tripRoute: TripRouteUIModel?,
    onClosed: (() -> Unit)? = null,
    proposalHeaderText: String? = null
) {
    // With no route or no header this composes nothing; otherwise the header fields go to
    // DrawerHeaderContent, and a missing live pickup flag counts as false.
    if (tripRoute?.header != null) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            DrawerHeaderContent(
                modifier,
                tripRoute.header?.departureTime,
                tripRoute.header?.arrivalTime,
                tripRoute.header?.durationText,
                tripRoute.header?.departureTitle,
                tripRoute.header?.tripLegList,
                tripRoute.header?.isLivePickup ?: false,
                onClosed,
                proposalHeaderText
            )
        }
    }
}

@Composable
private fun IntermodalPickupTimeDisclaimer(banner: BannerUiModel) {
    // Padding on the start, top and end, but not the bottom, so the first leg below sits right
    // under the disclaimer.
    Box(
        modifier = Modifier
            .padding(
                start = AppTheme.spacing.medium,
                top = AppTheme.spacing.medium,
                end = AppTheme.spacing.medium
            )
    ) {
        // A plain label with no icon that shows the banner text at the start of the row.
        DisclaimerLabel(
            disclaimerLabel = banner.text,
            showIcon = false,
            horizontalArrangement = Arrangement.Start,
            backgroundColor = AppTheme.colors.disclaimerBackground,
            contentPadding = PaddingValues(AppTheme.spacing.extraSmall),
            badgeStyle = SectionBadgeStyle.Default,
        )
    }
}

/**
 * Rank of the drawer expansion used in analytics.
 */
internal fun ExpandedType.analyticsRank() = when (this) {
    // Ranks grow with expansion, from Collapsed at 0 to FullScreen at 3, so analytics can compare
    // states as numbers.
    ExpandedType.Collapsed -> 0
    ExpandedType.Half -> 1
    ExpandedType.Expanded -> 2
    ExpandedType.FullScreen -> 3
}

/**
 * A one-to-one mapping from the three request states to content state types.
 */
private fun <T> RequestState<T>.contentStateType(): ContentStateType = when (this) {
    is RequestState.Loading -> ContentStateType.Loading
    is RequestState.Success -> ContentStateType.Success
    is RequestState.Error -> ContentStateType.Error
}

/**
 * Drop-off-first setting enabled: dispatch the drop-off reset and return early. Otherwise dispatch
 * the pickup reset. Never both.
 */
private fun dispatchLegacyReset(repositoriesContainer: RepositoriesContainer) {
    if (repositoriesContainer.settingsManager.isPermDropoffFirstEnabled()) {
        TripStateMachine.getInstance().dispatch(LegacyResetDropoffEvent::class.java)
        return
    }
    TripStateMachine.getInstance().dispatch(LegacyResetPickupEvent::class.java)
}

/**
 * Order matters: end ride is reported first and the drawer closes next; then a pending feedback
 * screen is shown instead of the reset, so the reset runs only when no feedback is pending.
 */
private fun closeFeedbackAndReset(
    tripDetailsViewModel: TripDetailsViewModel,
    feedbackViewModel: FeedbackViewModel,
    repositoriesContainer: RepositoriesContainer,
    onClosed: (() -> Unit)?
) {
    tripDetailsViewModel.onEndRideClicked()
    onClosed?.invoke()
    if (feedbackViewModel.isFeedbackPending()) {
        feedbackViewModel.onShowFeedback()
        return
    }
    dispatchLegacyReset(repositoriesContainer)
}

/**
 * The dialog is shown only when the context resolves to a FragmentActivity; otherwise nothing
 * happens.
 */
internal fun <T : OptionsSettings> openOptionsDialog(
    context: Context,
    proposalViewModel: ProposalViewModel,
    dialogOptions: T
) {
    val dialog = OptionsDialog(context, dialogOptions)
    val activity = context.findFragmentActivity()
    if (activity != null) {
        DialogManagerProvider.get(context).showComposeDialogWithOptions(
            activity,
            dialog,
            !AccessibilityUtils.isVoiceOverEnabled()
        ) {
            // When the dialog finishes, the stored dialog options are cleared to null.
            proposalViewModel.setDialogOptions(null)
        }
    }
}

/**
 * Builds one itinerary impression event from the trip and proposal analytics data and logs it;
 * openFromBanner removes every proposal-specific field.
 */
private fun reportTripDetailsImpression(
    tripRouteState: RequestState.Success<TripRouteUIModel>,
    tripDetailsViewModel: TripDetailsViewModel,
    proposalViewModel: ProposalViewModel,
    openFromBanner: Boolean,
    source: String?
) {
    val tripAnalyticsData = tripDetailsViewModel.tripAnalyticsData
    val proposalAnalyticsData = proposalViewModel.proposalAnalyticsData
    val tripRoute = tripRouteState.value
    val rideStatus = if (openFromBanner) {
        // Locale.US makes the lowercasing independent of the device locale; a missing intermodal
        // status gives a null ride status.
        tripDetailsViewModel.interModalData?.rideStatus?.name?.lowercase(Locale.US)
    } else {
        "proposal"
    }
    // The trip's session id wins; the proposal's is used only when the trip has none.
    val sessionId = tripAnalyticsData?.sessionId ?: proposalAnalyticsData?.sessionId
    // Start and end legs are not counted. Example: start, via, walking, end gives 2.
    val legsCount = tripRoute.legs
        .filter { it !is TripRouteStartLegUIModel && it !is TripRouteEndLegUiModel }
        .size
    // Only via, public transport and walking legs add a name, so the list can be shorter than
    // legsCount when other leg types are present.
    val legNames = ArrayList(
        tripRouteState.value.legs
            .filter { it !is TripRouteStartLegUIModel && it !is TripRouteEndLegUiModel }
            .mapNotNull { leg ->
                when (leg) {
                    is TripRouteViaLegUIModel -> leg.analyticsName
                    is TripRoutePublicTransportLegUIModel -> leg.analyticsName
                    is WalkingLegUIModel -> leg.analyticsName
                    else -> null
                }
            }
    )
    // The proposal's numeric id is preferred; the trip's string id is parsed instead, and a
    // non-numeric string gives null.
    val proposalId = (proposalAnalyticsData?.proposalContainer?.proposal?.proposalId
        ?: tripAnalyticsData?.proposalId?.toLongOrNull())?.takeIf { !openFromBanner }
    // The source depends on whether proposal data exists, not on its count; proposal data with a
    // null count gives null even if the trip has a count.
    val proposalsCount = if (proposalAnalyticsData != null) {
        proposalAnalyticsData.proposalsCount
    } else {
        tripAnalyticsData?.proposalsCount
    }?.takeIf { !openFromBanner }
    val proposalType = (proposalAnalyticsData?.proposalContainer?.proposal?.proposalType
        ?: tripAnalyticsData?.proposalType)?.takeIf { !openFromBanner }
    val selectedProposalIndex = (proposalAnalyticsData?.selectedProposalIndex
        ?: tripAnalyticsData?.selectedProposalIndex)?.takeIf { !openFromBanner }
    val ctaButtonLabel = tripRoute.ctaButton?.buttonText
    // Only intermodal legs decide the reported ride type.
    val rideType = resolveTripDetailsRideType(tripRoute.legs.filterIsInstance<IntermodalLegUIModel>())

    AnalyticsLogger.log(
        TripItineraryScreenImpressionAnalyticsEvent(
            rideStatus,
            sessionId,
            sessionId,
            analyticsTripType(tripRoute),
            legsCount,
            legNames,
            proposalId,
            tripRoute.tripId,
            proposalsCount,
            proposalType,
            proposalsCount,
            selectedProposalIndex,
            ctaButtonLabel,
            source,
            uiModel = tripRoute,
            endTripAvailable = false,
            rideType = rideType
        )
    )
}

/**
 * Starts payment for the selected proposal and then records a book-ride analytics event.
 */
private fun bookSelectedRide(
    activity: FragmentActivity?,
    proposalViewModel: ProposalViewModel,
    paymentClientsContainer: PaymentClientsContainer,
    selectedProposalContainer: RideProposalContainer?
) {
    val proposalId = selectedProposalContainer?.proposal?.proposalId
    // With no container or proposal id, an exception is logged and nothing is booked.
    if (selectedProposalContainer == null || proposalId == null) {
        ExceptionHandlerWrapper.getInstance()
            .logException(Exception("proposalId == null, proposalId is not valid"))
        return
    }
    // A null activity also books nothing, and no log is written for it.
    if (activity != null) {
        val dialogHelper = ProposalEntryPoint.getEntryPoint(activity).getDialogController()
        // The selection is stored before payment starts, so the payment flow runs for this
        // proposal.
        proposalViewModel.setSelectedProposal(selectedProposalContainer)
        proposalViewModel.startPayment(
            activity,
            PaymentFlowData(
                ProposalViewModel.priceOf(selectedProposalContainer),
                PaymentAction.BOOK_RIDE,
                proposalId,
                TripStateMachine.getInstance().state is PrescheduleState
            ),
            paymentClientsContainer,
            dialogHelper
        )
        // Analytics come after payment has started, so a failure here cannot stop the booking.
        val bookRideAnalytics = BookRideAnalyticsEntryPoint.get(activity).bookRideAnalytics()
        val tracker = AnalyticsEntryPoint.get().analyticsTracker()
        try {
            tracker.track(bookRideAnalytics.createProposalEvent(selectedProposalContainer, BookRideClickOrigin.TripDetails))
        } catch (e: IllegalStateException) {
            Timber.w(e, "Could not report BookRide analytics log")
        }
    }
}
