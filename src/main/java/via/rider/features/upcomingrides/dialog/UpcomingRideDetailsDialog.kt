package via.rider.features.upcomingrides.dialog

import android.content.Context
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import hinwech.neumunster.R
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.dialog.models.BaseDialogModel
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerViewModel
import via.rider.util.findFragmentActivity
import via.rider.viewmodel.ProposalViewModel

class UpcomingRideDetailsDialog(
    rideId: String?,
    context: Context
) : BaseDialogModel(
    tag = "UpcomingRideDetailsDialog",
    cancelable = true,
    dismissOnBackPress = true,
    _title = context.getString(R.string.trip_details),
    contentComposable = { dismiss ->
        // Note: ViewModels are retrieved in composable context, scoped to the hosting activity
        val activity = LocalContext.current.findFragmentActivity()
        if (activity != null) {
            // Using the activity as owner returns the same instances its other screens use, so
            // changes made here reach them. Without a FragmentActivity the dialog body stays
            // empty.
            val proposalViewModel: ProposalViewModel = hiltViewModel(activity)
            val tripDetailsViewModel: TripDetailsViewModel = hiltViewModel(activity)
            val upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel = hiltViewModel(activity)
            
            UpcomingRideDetailsContent(
                rideId = rideId,
                proposalViewModel = proposalViewModel,
                tripDetailsViewModel = tripDetailsViewModel,
                upcomingRidesBannerViewModel = upcomingRidesBannerViewModel,
                dismiss = dismiss
            )
        }
    }
)
