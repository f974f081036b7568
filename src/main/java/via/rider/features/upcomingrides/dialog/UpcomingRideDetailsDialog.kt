/*
 * Shows the details of one upcoming ride in a dialog and closes the dialog when the ride can no
 * longer be shown. The dialog model gets three activity-scoped view models and passes them,
 * through their interfaces, to the content. The content looks the ride up by id in a state flow
 * and draws its legs. Side-effect composables watch the ride item, the in-progress and cancelling
 * flags, and the options-dialog settings. As those values change, they dismiss the dialog or open
 * the options dialog.
 */
package via.rider.features.upcomingrides.dialog

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R
import via.rider.activities.multileg.TripDetailsInteractor
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.dialog.CloseDialogButton
import via.rider.features.dialog.models.BaseDialogModel
import via.rider.features.trip_details.ui.ConnectedLegDashedLine
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerCallbacks
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerViewModel
import via.rider.util.ViewIdUtil
import via.rider.util.findFragmentActivity
import via.rider.viewmodel.OptionsDialogHost
import via.rider.viewmodel.ProposalViewModel

/**
 * The title text is read from the context once, when the model is built; the tag, cancel and
 * back-press settings are fixed here.
 */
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
            val proposalViewModel: ProposalViewModel = hiltViewModel(activity)
            val tripDetailsViewModel: TripDetailsViewModel = hiltViewModel(activity)
            val upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel = hiltViewModel(activity)
            
            // With no FragmentActivity in the context, nothing is drawn and dismiss is never
            // called from here.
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

@Composable
private fun UpcomingRideDetailsDialogContent(
    proposalId: String,
    proposalInteractor: OptionsDialogHost,
    tripDetailsInteractor: TripDetailsInteractor,
    upcomingRidesBannerInteractor: UpcomingRidesBannerCallbacks,
    dismiss: () -> Unit
) {
    // The flow is looked up again only when the id changes, so recomposition keeps the same
    // subscription. Calling collectAsState with no initial value requires the lookup to return a
    // StateFlow.
    val listItemState = remember(proposalId) {
        upcomingRidesBannerInteractor.upcomingRideFlow(proposalId)
    }.collectAsState()
    val currentFlowState by listItemState
    // This is called before the null check below, because after the early return a null item would
    // never reach the dismiss logic.
    DismissDialogOnItemMiss(currentFlowState, dismiss, upcomingRidesBannerInteractor)

    // Everything after this line leaves composition while the item is null, which cancels the
    // effects started below.
    val item = currentFlowState ?: return

    NotifyUpcomingRideDialogShown(tripDetailsInteractor, item)
    HandleViaLegMenuClick(proposalInteractor)
    HideDialogOnCancelRideProcessing(tripDetailsInteractor, dismiss)
    HideDialogOnRideInProgress(tripDetailsInteractor, dismiss)

    Column(
        modifier = Modifier
            .background(DesignSystemTheme.colors.background)
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TripDetailsTitle(dismiss)
        // The title sits outside this inner column, so only the legs scroll.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A dashed connector goes before every leg except the first, so three legs draw leg,
            // line, leg, line, leg.
            currentFlowState?.legs?.forEachIndexed { index, leg ->
                if (index != 0) ConnectedLegDashedLine()
                leg.DrawLeg()
            }
        }
    }
}

/** Closes the dialog once the ride is no longer available. */
@Composable
private fun DismissDialogOnItemMiss(
    upcomingRideItem: UpcomingRidesListItem.UpcomingRideItem?,
    dismiss: () -> Unit,
    upcomingRidesBannerInteractor: UpcomingRidesBannerCallbacks
) {
    // The effect is keyed on the item, so it re-runs for each new value. A null value, including a
    // first value of null, closes the dialog before the missing ride is reported to the
    // interactor.
    LaunchedEffect(upcomingRideItem) {
        if (upcomingRideItem == null) {
            dismiss()
            upcomingRidesBannerInteractor.onUpcomingRideMissing()
        }
    }
}

@Composable
fun NotifyUpcomingRideDialogShown(
    tripDetailsInteractor: TripDetailsInteractor,
    bannerItem: UpcomingRidesListItem.UpcomingRideItem
) {
    // Keyed on Unit, this fires once each time it enters composition and reports the item captured
    // at that moment; later item changes do not fire it again.
    LaunchedEffect(Unit) { tripDetailsInteractor.onUpcomingRideDialogShown(bannerItem) }
}

@Composable
fun HideDialogOnRideInProgress(tripDetailsInteractor: TripDetailsInteractor, dismiss: () -> Unit) {
    val isRideInProgress by tripDetailsInteractor.rideInProgressFlow().collectAsState()
    // This runs on each change of the flag. True reports the ride in progress to the interactor
    // and then closes the dialog; false does nothing.
    LaunchedEffect(isRideInProgress) {
        if (isRideInProgress) {
            tripDetailsInteractor.onRideInProgress()
            dismiss()
        }
    }
}

@Composable
fun HideDialogOnCancelRideProcessing(tripDetailsInteractor: TripDetailsInteractor, dismiss: () -> Unit) {
    val isCancellingRide by tripDetailsInteractor.cancellingRideFlow().collectAsState()
    // Unlike the in-progress case, a cancel in progress only closes the dialog and reports
    // nothing.
    LaunchedEffect(isCancellingRide) {
        if (isCancellingRide) {
            dismiss()
        }
    }
}

@Composable
private fun TripDetailsTitle(dismiss: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Weight 1 lets the title take the free width, which pushes the close button to the end of
        // the row.
        Text(
            text = stringResource(R.string.trip_details),
            modifier = Modifier
                .padding(start = 16.dp, end = 8.dp)
                .weight(1f)
                .semantics {
                    heading()
                    // This exposes the test tag as a resource id so UI automation tools can find
                    // the title.
                    testTagsAsResourceId = true
                }
                .testTag(ViewIdUtil.addPrefix("tripDetailsTextId")),
            color = DesignSystemTheme.colors.primaryText,
            style = DesignSystemTheme.typography.title
        )
        CloseDialogButton(Modifier.padding(end = 4.dp), dismiss)
    }
}

@Composable
fun HandleViaLegMenuClick(proposalInteractor: OptionsDialogHost) {
    val optionsDialogSettings by proposalInteractor.dialogSettingsFlow().collectAsState()
    val activity = LocalContext.current.findFragmentActivity()

    // This re-runs for each new settings value, and every non-null value opens the options dialog
    // once when an activity is present.
    LaunchedEffect(optionsDialogSettings) {
        // The value is copied to a local because a delegated property cannot be smart-cast after
        // the null check.
        val resolvedSettings = optionsDialogSettings
        if (activity != null && resolvedSettings != null) {
            proposalInteractor.showOptionsDialog(activity, resolvedSettings)
        }
    }
}

/** The details of the upcoming ride [rideId]; without an id there is nothing to show and the dialog closes. */
@Composable
fun UpcomingRideDetailsContent(
    rideId: String?,
    proposalViewModel: ProposalViewModel,
    tripDetailsViewModel: TripDetailsViewModel,
    upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel,
    dismiss: () -> Unit
) {
    // A null id is dismissed from an effect rather than during composition, and nothing else is
    // drawn.
    if (rideId == null) {
        LaunchedEffect(Unit) { dismiss() }
        return
    }
    // The ride id is passed as proposalId and becomes the key for the banner flow lookup.
    UpcomingRideDetailsDialogContent(rideId, proposalViewModel, tripDetailsViewModel, upcomingRidesBannerViewModel, dismiss)
}
