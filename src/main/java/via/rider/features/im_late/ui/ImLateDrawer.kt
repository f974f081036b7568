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
    val viewModel = hiltViewModel<ImLateViewModel>()
    // init dependencies
    val helper = AccessibilityVisibilityProvider.provideVisibilityHelper(applicationContext = LocalContext.current.applicationContext)

    // Back closes the popup instead of running the default back navigation.
    BackHandler { onClosePopup() }

    // Keyed on rideId, so this runs again for a new ride. The reset comes first so the previous
    // ride's state and fees are not shown while the new requests load.
    LaunchedEffect(model.rideId) {
        viewModel.resetState()
        viewModel.getCancelRideFee(model.rideSupplier, model.rideId)
        viewModel.getTimeSlots(model.pickup, model.destination)
        UserEngagementTracking.trackEvent(
            ImLateImpressionEvent(
                proposalUuid = model.proposalUuid,
                blockOnDemandBooking = model.blockOnDemandBooking
            )
        )

    }

    // The sheet is not dismissible. A dismiss request closes it only while voice-over is on, so
    // screen-reader users still have a way out.
    PlexModalBottomSheet(
        isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled(),
        onAlertShown = helper::onAlertShown,
        onAlertHidden = helper::onAlertHidden,
        onDismissRequest = {
            if (AccessibilityUtils.isVoiceOverEnabled()) onClosePopup()
        },
        isDismissible = false,
        sheetContent = { ImLateContent(viewModel, model, onClosePopup, isCancelable) }
    )
}

@Composable
private fun ImLateContent(
    viewModel: ImLateViewModel,
    model: ImLateDataModel,
    onClosePopup: () -> Unit,
    isCancelable: Boolean
) {
    // Resolved from the nearest ViewModelStoreOwner, so it is the instance already holding this
    // trip's route state, not a fresh one.
    val tripDetailsViewModel = viewModel<TripDetailsViewModel>()
    val tripRouteState by tripDetailsViewModel.tripRouteUiState.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    val activity = LocalContext.current.findFragmentActivity()

    when (uiState) {
        ImLateState.Primary -> {
            // Both cancel paths close the popup first. The cancellation details are null unless
            // their request has succeeded.
            ImLateOptionMenu(
                model = model,
                onReTryClicked = viewModel::showSecondaryState,
                onClickCancelLate = {
                    onClosePopup.invoke()
                    if (isCancelable) {
                        // For a cancelable ride, the event bus carries out the cancellation. It
                        // uses the ride id from the model, not from the trip route.
                        ViaRiderApplication
                            .getInstance()
                            .eventBus
                            .post(
                                CancelRideEvent(
                                    (viewModel.cancellationDetails.value as? RequestState.Success<GetCancellationDetailsResponse>)?.data,
                                    CancellationLogReason.IM_LATE,
                                    tripDetailsViewModel.getRideCancellationData(),
                                    model.rideId
                                )
                            )
                    } else {
                        // Cancels only when the trip route has loaded and both a ride id and an
                        // activity exist. Otherwise the popup closes and nothing is cancelled.
                        when (tripRouteState) {
                            is RequestState.Success -> {
                                // The cast is needed because a delegated property cannot be
                                // smart-cast.
                                val data = (tripRouteState as RequestState.Success<TripRouteUIModel>).data
                                data.rideId?.let { rideId ->
                                    activity?.let { activity ->
                                        tripDetailsViewModel.cancelRide(
                                            rideId = rideId,
                                            activity = activity,
                                            cancelRideParams = (viewModel.cancellationDetails.value as? RequestState.Success<GetCancellationDetailsResponse>)?.data,
                                            cancelReason = CancellationLogReason.IM_LATE

                                        )
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                },
                closePopup = onClosePopup
            )
        }

        // Setting a time logs the selected slot, which may be null, and returns to the primary
        // menu.
        ImLateState.Secondary -> {
            ImLateRideDetails(
                model = model,
                onSetPreschedulingTime = {
                    UserEngagementTracking.trackEvent(
                        ImLateSetPreschedulingTimeAnalyticsEvent(
                            proposalUuid = model.proposalUuid,
                            blockOnDemandBooking = model.blockOnDemandBooking,
                            selectedTime = viewModel.selectedSchedule?.startTime,
                            rideId = model.rideId.toString()
                        )
                    )
                    viewModel.showPrimaryState()

                },
                timeSlotsState = viewModel.timeslotsState,
                cancellationDetails = viewModel.cancellationDetails,
                onTimeSlotSelected = viewModel::onTimeSlotSelected,
                closePopup = onClosePopup
            )
        }

        // The new ride is requested before the popup closes.
        ImLateState.Confirmation -> {
            ImLateConfirmation(
                cancellationDetails = viewModel.cancellationDetails,
                onCancelPreschedule = {
                    viewModel.orderNewRide(model)
                    onClosePopup.invoke()

                },
                closePopup = onClosePopup
            )
        }
    }

}
