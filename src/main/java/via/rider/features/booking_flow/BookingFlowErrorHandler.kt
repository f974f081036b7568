/*
 * Turns booking-flow errors into error dialogs. When the rider confirms a proposal error, it moves
 * the trip state machine one step forward or back. errorFlow collects errors from the activity's
 * passenger view model and passes each one to showProposalError. showProposalError builds a
 * non-cancellable dialog whose button calls dispatchFlowStepEvent. showGenericError is a separate
 * entry point that shows a cancellable dialog with a fixed message.
 */
package via.rider.features.booking_flow

import android.content.res.Resources
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import via.rider.components.passengers.ExtraPassengersView
import via.rider.components.passengers.ExtraPassengersViewModel
import via.rider.components.tracking.TrackingRegistry
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.R
import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import javax.inject.Inject

@StabilityInferred(parameters = 0)
class BookingFlowErrorHandler @Inject constructor(
    private val dialogManager: DialogManager,
    private val resources: Resources,
    private val tripStateMachine: TripStateMachine
) {
    /**
     * Shows each passenger-types error raised in the booking flow, for as long as the calling coroutine runs; the
     * view's progress is cleared as the error shows.
     */
    suspend fun errorFlow(activity: FragmentActivity, view: ExtraPassengersView) {
        // ViewModelProvider(activity) returns the view model instance tied to this activity, so
        // errors posted through that same instance arrive here; collect suspends until the flow
        // ends or the caller's coroutine is cancelled.
        ViewModelProvider(activity)[ExtraPassengersViewModel::class.java].getBookingFlowErrors().collect { error ->
            view.setProgressVisible(false)
            showProposalError(error)
        }
    }

    // --- Booking Error State Handling ---
    fun showProposalError(throwable: Throwable) {

        // Only the else branch exists, so the title is always the app name, whatever the
        // throwable.
        val title = when (throwable) {
            else -> resources.getString(R.string.app_name)
        }
        // An APIError shows its own message, or empty text when that message is null; any other
        // throwable, such as an IOException, shows the generic server-error string.
        val text = when (throwable) {

            else -> if (throwable is APIError) {
                throwable.message.orEmpty()
            } else {
                resources.getString(R.string.error_server)
            }
        }

        // The dialog cannot be cancelled, so the rider leaves it through its button, which runs
        // dispatchFlowStepEvent.
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                dialogTag = "proposal_error",
                isCancellable = false,
                title = title,
                errorMessage = text,
                errorButtonText = resources.getString(R.string.got_it),
                onDismissed = { onProposalErrorDismissed() },
                errorCallback = { dispatchFlowStepEvent() },
            )
        )
    }

    fun showGenericError() {

        dialogManager.enqueueDialog(
            ErrorDialogModel(
                dialogTag = "generic_error_dialog",
                isCancellable = true,
                errorMessage = resources.getString(hinwech.neumunster.R.string.ooz_error_message),
                errorButtonText = resources.getString(R.string.got_it),
                onDismissed = { onGenericErrorDismissed() },
                errorCallback = { onGenericErrorConfirmed() },
            )

        )
    }

    private fun dispatchFlowStepEvent() {
        // Reads the shared TrackingRegistry instance: unless the rider is navigating back, the
        // flow advances to the next step, otherwise it returns to the previous one; the state
        // machine receives the event class, not an instance.
        val event = if (!TrackingRegistry.getInstance().isNavigatingBack()) {
            FlowTrackerNextStepEvent::class.java
        } else {
            FlowTrackerPreviousStepEvent::class.java
        }

        tripStateMachine.dispatch(event)
    }

    private fun onProposalErrorDismissed() {
    }

    private fun onGenericErrorDismissed() {}

    private fun onGenericErrorConfirmed() {}
}
