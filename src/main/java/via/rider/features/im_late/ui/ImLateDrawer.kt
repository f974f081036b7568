/*
 * Shows the late-rider flow as a modal bottom sheet that cannot be dragged. Its content switches
 * on the view model's uiState between three screens: the options, the ride details with time slots
 * and fee, and the confirmation. A launched effect keyed on the ride id resets the view model,
 * starts the fee and time-slot requests and logs an impression. Cancelling from the options either
 * posts a CancelRideEvent on the app event bus or calls TripDetailsViewModel directly, depending
 * on isCancelable. The fee request's result is read again in every screen through
 * getCancellationDetails.
 */
package via.rider.features.im_late.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.atom.PlexModalBottomSheet
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.cancellation.CancellationLogReason
import via.rider.eventbus.event.CancelRideEvent
import via.rider.features.common.accessibility.di.AccessibilityVisibilityProvider
import via.rider.features.common.viewmodel.RequestState
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.im_late.analytics.ImLateImpressionEvent
import via.rider.features.im_late.analytics.ImLateSetPreschedulingTimeAnalyticsEvent
import via.rider.features.im_late.models.ImLateDataModel
import via.rider.features.im_late.viewmodel.ImLateState
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.utils.AccessibilityUtils
import via.rider.util.findFragmentActivity

@Composable
fun ImLateDrawer(
    onClosePopup: () -> Unit,
    isCancelable: Boolean,
    model: ImLateDataModel
) {
    // This single instance is handed down to ImLateContent, so the effect and all screens share
    // one state.
    val viewModel = hiltViewModel<ImLateViewModel>()
    // init dependencies
    val helper = AccessibilityVisibilityProvider.provideVisibilityHelper(context = LocalContext.current.applicationContext)

    // Back closes the whole popup rather than stepping back from Confirmation or Secondary to
    // Primary.
    BackHandler { onClosePopup() }

    // This runs on first composition and again only when rideId changes, not on each
    // recomposition.
    LaunchedEffect(model.rideId) {
        // The reset comes before the requests, so their results land on a fresh state.
        viewModel.resetState()
        // Its result is read later by the options cancel, the ride details fee and the
        // confirmation fee.
        viewModel.getCancelRideFee(model.rideSupplier, model.rideId)
        // The slots depend only on pickup and destination and feed timeSlotsState in the Secondary
        // screen.
        viewModel.getTimeSlots(model.pickup, model.destination)
        // Because this sits inside the keyed effect, one impression is logged per ride id shown.
        UserEngagementTracking.trackEvent(
            ImLateImpressionEvent(
                proposalUuid = model.proposalUuid,
                blockOnDemandBooking = model.blockOnDemandBooking
            )
        )

    }

    // isVisible is fixed at true, so the sheet shows for as long as it is composed. A tap outside
    // dismisses it only when isVoiceOverEnabled is true; otherwise the rider must use back or an
    // explicit control.
    PlexModalBottomSheet(
        isVisible = true,
        onViewCreated = helper::hideBackgroundView,
        onDismiss = helper::showBackgroundView,
        onDismissRequest = {
            if (AccessibilityUtils.isVoiceOverEnabled()) onClosePopup()
        },
        draggableEnabled = false,
        content = { ImLateContent(viewModel, model, onClosePopup, isCancelable) }
    )
}

@Composable
private fun ImLateContent(
    viewModel: ImLateViewModel,
    model: ImLateDataModel,
    onClosePopup: () -> Unit,
    isCancelable: Boolean
) {
    // Unlike hiltViewModel, this takes the TripDetailsViewModel from the nearest
    // ViewModelStoreOwner, sharing its route state with other users of that owner.
    val tripDetailsViewModel = viewModel<TripDetailsViewModel>()
    val tripRouteState by tripDetailsViewModel.tripRouteState.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    // This is null when the context has no fragment activity, and then the direct cancel does
    // nothing.
    val activity = LocalContext.current.findFragmentActivity()

    when (uiState) {
        // The popup opens (reset) on its options.
        ImLateState.Primary, ImLateState.ImLateStateUnknown -> {
            ImLateOptionMenu(
                model = model,
                onNavigateToRideDetails = viewModel::showSecondaryState,
                onCancelRide = {
                    onClosePopup.invoke()
                    if (isCancelable) {
                        // The popup has already closed by now. The fee data is passed only if the
                        // fee request reached Success; while it is loading or after it fails, the
                        // event carries null.
                        ViaRiderApplication
                            .getInstance()
                            .eventBus
                            .post(
                                CancelRideEvent(
                                    (viewModel.getCancellationDetails().value as? ViewState.Success<GetCancellationDetailsResponse>)?.data,
                                    CancellationLogReason.IM_LATE,
                                    tripDetailsViewModel.getRideCancellationData(),
                                    model.rideId
                                )
                            )
                    } else {
                        // If the route has not loaded or has failed, the tap only closes the
                        // popup.
                        when (tripRouteState) {
                            is RequestState.Success -> {
                                val data = (tripRouteState as RequestState.Success<TripRouteUIModel>).data
                                // This uses the route's rideId, not model.rideId; if that id or
                                // the activity is null, no cancel is made.
                                data.rideId?.let { rideId ->
                                    activity?.let { activity ->
                                        tripDetailsViewModel.cancelRide(
                                            rideId = rideId,
                                            activity = activity,
                                            cancelRideParams = (viewModel.getCancellationDetails().value as? ViewState.Success<GetCancellationDetailsResponse>)?.data,
                                            cancelReason = CancellationLogReason.IM_LATE

                                        )
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                },
                onClosePopup = onClosePopup
            )
        }

        // Setting a time logs the selected slot, which may be null, and goes on to the
        // confirmation.
        ImLateState.Secondary -> {
            ImLateRideDetails(
                model = model,
                onNavigateToConfirmation = {
                    UserEngagementTracking.trackEvent(
                        ImLateSetPreschedulingTimeAnalyticsEvent(
                            proposalUuid = model.proposalUuid,
                            blockOnDemandBooking = model.blockOnDemandBooking,
                            selectedTime = viewModel.getSelectedSchedule()?.startTime,
                            rideId = model.rideId.toString()
                        )
                    )
                    viewModel.showConfirmationState()

                },
                timeSlotsState = viewModel.getTimeslotsState(),
                feeState = viewModel.getCancellationDetails(),
                onSelectedTimeSlot = viewModel::selectTimeSlot,
                onDismiss = onClosePopup
            )
        }

        ImLateState.Confirmation -> {
            // orderNewRide is called first, and the popup closes as soon as that call returns.
            ImLateConfirmation(
                fee = viewModel.getCancellationDetails(),
                onCancelRide = {
                    viewModel.orderNewRide(model)
                    onClosePopup.invoke()

                },
                onDismiss = onClosePopup
            )
        }
    }

}
