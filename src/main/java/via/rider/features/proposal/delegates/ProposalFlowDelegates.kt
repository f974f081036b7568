/*
 * Coroutine delegates of the proposal flow. Each one collects a flow, or the drawer's current
 * screen, and passes what it gets to a callback, the drawer router or the dialog manager. All of
 * them give STARTED as their minLifecycleState. Several drop null values before acting. The
 * set-on-map delegate instead launches two collectors so that each button is updated on its own.
 */
package via.rider.features.proposal.delegates

import android.content.ActivityNotFoundException
import android.view.View
import hinwech.neumunster.R
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.proposal.ui.ProposalDrawerScreen
import via.rider.features.proposal.ui.ProposalsLoadingDrawerScreen
import via.rider.infra.R as InfraR
import via.rider.util.coroutines.CoroutineDelegate

/** A booking flow opened from a single step ended: [onRestartFlow] returns to where it was opened. */
class BookingFlowCompletionDelegate(
    private val entryPointFlow: Flow<BookingFlowEntrypoint?>,
    private val onRestartFlow: (BookingFlowEntrypoint) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Only non-null entry points restart the flow, so clearing the flow to null does nothing.
        entryPointFlow.filterNotNull().collect { onRestartFlow(it) }
    }
}

/** The rider accepted a proposal: [onAcceptModelReceived] books it. */
class AcceptProposalModelDelegate(
    private val acceptProposalModelFlow: Flow<AcceptProposalModel?>,
    private val onAcceptModelReceived: (AcceptProposalModel?) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Nulls are filtered here even though the callback takes a nullable model, so this
        // delegate never passes it null.
        acceptProposalModelFlow.filterNotNull().collect { onAcceptModelReceived(it) }
    }
}

/** A ride was booked from the proposals: the proposal drawer closes. */
class ProposalSelectionDrawerDelegate(
    private val bookFlow: Flow<Boolean>,
    private val drawerRouter: DrawerRouter,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Only true emissions act; a false leaves the drawer as it is.
        bookFlow.filter { it }.collect {
            // The drawer closes only when the proposal screen is current, so a booking seen while
            // another drawer screen shows leaves that screen open.
            if (drawerRouter.currentScreen.value is ProposalDrawerScreen) drawerRouter.closeDrawer()
        }
    }
}

/** The toolbar's cancel-proposal button shows while the proposals (or their loader) are open. */
class ToolbarCancelButtonVisibilityDelegate(
    private val updateCancelButtonVisibility: (Int) -> Unit,
    private val drawerRouter: DrawerRouter,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Both the proposals screen and their loading screen count as showing;
        // distinctUntilChanged keeps the button from being set again when the drawer moves between
        // those two.
        drawerRouter.currentScreen
            .map { it is ProposalDrawerScreen || it is ProposalsLoadingDrawerScreen }
            .distinctUntilChanged()
            .collect { updateCancelButtonVisibility(if (it) View.VISIBLE else View.GONE) }
    }
}

/** Enables the set-on-map confirm buttons (pickup, dropoff) as their view model decides. */
class ConfirmSetOnMapButtonSelectionEnableDelegate(
    private val pickupButtonEnabledFlow: Flow<Boolean>,
    private val pickupButtonEnabledCallback: (Boolean) -> Unit,
    private val dropoffButtonEnabledFlow: Flow<Boolean>,
    private val dropoffButtonEnabledCallback: (Boolean) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Each flow gets its own child coroutine in scope, so a slow or endless pickup flow does
        // not hold back the dropoff updates; run returns as soon as both are launched.
        scope.launch { pickupButtonEnabledFlow.collect { pickupButtonEnabledCallback(it) } }
        scope.launch { dropoffButtonEnabledFlow.collect { dropoffButtonEnabledCallback(it) } }
    }
}

/** A proposal of a partner opens the partner's app through its deep link; without the app an error shows. */
class OpenExternalAppDeepLinkDelegate(
    private val openAppDeepLink: (String) -> Unit,
    private val dialogEventHandler: DialogManager,
    private val triggerFlow: Flow<String?>,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        triggerFlow.filterNotNull().collect {
            try {
                // Only ActivityNotFoundException is caught, meaning no app on the device handles
                // the link; other failures from openAppDeepLink propagate out of the collector.
                openAppDeepLink(it)
            } catch (e: ActivityNotFoundException) {
                val app = ViaRiderApplication.getInstance()
                // The error reuses the general server error text with an OK button and is queued
                // through the dialog manager under a fixed tag.
                dialogEventHandler.enqueueDialog(
                    DialogModel2(
                        dialogTag = "external_app_deeplink_error",
                        message = app.getString(InfraR.string.error_server),
                        primaryButtonText = app.getString(R.string.ok),
                    )
                )
            }
        }
    }
}
