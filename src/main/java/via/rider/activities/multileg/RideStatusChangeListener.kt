/*
 * Reacts to each heartbeat's ride status: it notifies the view model of a change, dismisses open
 * cancellation dialogs when the status is unknown or still cancellable, and finally stores the raw
 * incoming status.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.cancellation.CancellationConstants
import via.rider.features.heartbeat.model.HeartbeatInfo

/**
 * Flow collector that listens to changes in ride status coming from heartbeat updates.
 * Responds by closing cancellation dialogs and updating internal ride state.
 */
class RideStatusChangeListener(
    private val viewModel: TripDetailsViewModel
) : FlowCollector<HeartbeatInfo> {

    override suspend fun emit(value: HeartbeatInfo) {
        val incomingStatus = value.rideStatus
        if (incomingStatus != viewModel.currentRideStatus) {
            viewModel.onRideStatusChanged(incomingStatus)
        }

        // The intermodal status is a fallback used only for the dialog decision; setRideStatus
        // below still receives the possibly null top-level status.
        val rideStatus = when {
            incomingStatus != null -> incomingStatus
            else -> value.interModalData?.rideStatus
        }

        val activity = viewModel.activityRef?.get()

        // Without an activity, the dialogs are left as they are.
        if (activity != null) {
            val shouldResetDialogs = rideStatus == null ||
                    rideStatus in CancellationConstants.CANCELLABLE_STATUSES

            if (shouldResetDialogs) {
                viewModel.cancelConfirmDialog?.let {
                    viewModel.dialogManager.dismissDialog(activity, it)
                }

                viewModel.cancelReasonDialog?.onDismiss(activity)
            }
        }

        viewModel.setRideStatus(incomingStatus)
    }
}
