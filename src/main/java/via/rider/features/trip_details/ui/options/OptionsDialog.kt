/*
 * Builds the ride options sheet, which lets the rider cancel a ride, share it, or do both.
 * OptionsDialog chooses one of three composables by the type of its OptionsSettings. Each
 * composable builds a list of OptionItem entries whose click lambdas call into the view models,
 * then passes the list to OptionsComposable, which draws it under a fixed title. Cancel entries
 * call TripDetailsViewModel.cancelSingleRide with the settings' source, status and confirm
 * callback. Share entries call shareRide and log a ShareRideEvent through UserEngagementTracking.
 */
package via.rider.features.trip_details.ui.options

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import hinwech.neumunster.R

import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.cancellation.CancelReasonRider
import via.rider.analytics.logs.cancellation.CancelReasonShare
import via.rider.features.dialog.BaseDialog2
import via.rider.features.options.ui.Options
import via.rider.features.options.ui.OptionItem
import via.rider.features.share_my_ride.analytics.ShareRideEvent
import via.rider.features.share_my_ride.viewmodel.ShareMyRideViewModel
import via.rider.util.findFragmentActivity

@Suppress("LongMethod")
@Composable
fun CancelOptions(dialogSettings: OptionsSettings.CancelOptionsSettings, onClosed: () -> Unit) {
    val context = LocalContext.current
    val activity = context.findFragmentActivity()
    // If rideId is null or no FragmentActivity is found from the context, the composable returns
    // early and shows no options at all.
    val rideId = dialogSettings.rideId ?: return
    val fragmentActivity = activity ?: return

    // This local function lets the option lambda capture the non-null rideId and activity from the
    // checks above. The third argument is always passed as null.
    fun cancel() = dialogSettings.viewModel
        .cancelSingleRide(
            rideId,
            fragmentActivity,
            null,
            cancellationSource = dialogSettings.cancellationSource,
            rideStatus = dialogSettings.rideStatus,
            onCancelConfirmed = dialogSettings.onCancelConfirmed
        )

    val options = listOf(
        OptionItem.CancelRideOption(context) { cancel() },
    )

    // The list has a single entry, so this sheet shows only the cancel action.
    OptionsComposable(options, onClosed)
}

@Composable
private fun OptionsComposable(options: List<OptionItem>, onClosed: () -> Unit) {
    // The title comes from string resources. onClosed is wrapped in a new lambda and passed on
    // unchanged.
    Options(
        title = LocalContext.current.resources.getString(R.string.ride_options_title),
        options = options,
        onClosed = { onClosed() }
    )
}

@Composable
private fun ShareCancelOptions(rideData: OptionsSettings.ShareCancelOptionsSettings, onClosed: () -> Unit) {
    val context = LocalContext.current
    val activity = context.findFragmentActivity()
    val rideId = rideData.rideId
    // The share entry is always added, even when rideId is null; the nullable id is passed through
    // to shareRide.
    val options = mutableListOf(
        createShareMyRideOption(context, rideData.shareMyRideViewModel, rideData.tripDetailsViewModel, rideId),
    )
    // Cancel is added only when both the ride id and a FragmentActivity exist. If either is
    // missing, the sheet shows only the share entry.
    if (rideId != null && activity != null) {
        fun cancel() = rideData.tripDetailsViewModel
            .cancelSingleRide(
                rideId,
                activity,
                null,
                cancellationSource = if (rideData.isNextRidesFlow) {
                    CancelReasonShare
                } else {
                    CancelReasonRider
                },
                rideStatus = rideData.rideStatus,
                onCancelConfirmed = rideData.onCancelConfirmed
            )

        options.add(
            OptionItem.CancelRideOption(context) { cancel() },
        )
    }

    OptionsComposable(options, onClosed)
}

@Composable
private fun ShareOptions(rideData: OptionsSettings.ShareOptionsSettings, onClosed: () -> Unit) {
    val context = LocalContext.current
    val options = listOf(
        createShareMyRideOption(context, rideData.shareMyRideViewModel, rideData.tripDetailsViewModel, rideData.rideId),
    )
    OptionsComposable(options, onClosed)
}

/**
 * Wraps the share action in an OptionItem, so all three sheets build the share entry the same way.
 */
private fun createShareMyRideOption(
    context: Context,
    shareMyRideViewModel: ShareMyRideViewModel,
    viewModel: TripDetailsViewModel,
    rideId: Long?
): OptionItem = OptionItem.ShareRideOption(context) { shareMyRideViewModel.startShareMyRide(context, viewModel, rideId) }

private fun ShareMyRideViewModel.startShareMyRide(context: Context, model: TripDetailsViewModel, rideId: Long?) {
    // The logging lambda is passed to shareRide, so when the event is logged, or whether it is
    // logged at all, depends on shareRide.
    shareRide(context, model, rideId) { model.logShareRideEvent(rideId) }
}

private fun TripDetailsViewModel.logShareRideEvent(rideId: Long?) {
    // Ride metadata comes from buildShareMyRideAnalytics. Its pickupTs is sent as the event's
    // rideStartTs, and eventType is fixed at 1.
    val data = buildShareMyRideAnalytics(rideId)
    val event = ShareRideEvent(
        rideId = rideId,
        eventType = 1,
        clientTs = data.clientTs,
        tripId = data.tripId,
        rideType = data.rideType,
        rideStartTs = data.pickupTs,
        tripLeg = data.tripLeg,
        viaTripLeg = data.viaTripLeg
    )
    UserEngagementTracking.trackEvent(event)
}

/**
 * The ride options sheet for [settings]: cancel, share, or share and cancel. Closing it dismisses
 * the dialog.
 */
class OptionsDialog(context: Context, private val settings: OptionsSettings) : BaseDialog2(context) {
    override val dialogTag: String
        get() = "OptionsDialog"

    @Composable
    override fun Content() {
        val activity = LocalContext.current.findFragmentActivity()
        // When no FragmentActivity is found, onClosed just returns Unit without calling dismiss,
        // so closing has no effect.
        val onClosed = { activity?.let { dismiss(it) } ?: Unit }
        // Each settings type goes to its own composable, and all three share the same onClosed.
        when (settings) {
            is OptionsSettings.CancelOptionsSettings -> CancelOptions(settings, onClosed)
            is OptionsSettings.ShareCancelOptionsSettings -> ShareCancelOptions(settings, onClosed)
            is OptionsSettings.ShareOptionsSettings -> ShareOptions(settings, onClosed)
        }
    }
}
