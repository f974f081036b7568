/*
 * Turns booking errors into dialogs shown through the dialog manager, with their texts read from
 * resources. Closing the plus-one types error moves the trip state machine one step forward or
 * back, following the direction in the tracking flags. Closing the polygon blocker error leaves
 * the next step to the caller's callback.
 */
package via.rider.features.booking_flow

import android.content.res.Resources
import via.rider.components.tracking.TrackingRegistry
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.R
import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent

class BookingFlowNavigator(
    private val dialogManager: DialogManager,
    private val resources: Resources,
    private val tripStateMachine: TripStateMachine
) {

    fun showPlusOneTypesErrorDialog(throwable: Throwable) {
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                "proposal_error",
                false,
                title = resources.getString(R.string.app_name),
                errorMessage = if (throwable is APIError) throwable.message.orEmpty() else {
                    // Only an APIError supplies its own message as the subtitle; any other
                    // throwable gets the generic server error text.
                    resources.getString(R.string.error_server)
                },
                errorButtonText = resources.getString(R.string.got_it),
                errorCallback = {
                    tripStateMachine.dispatch(
                        if (!TrackingRegistry.getInstance().isNavigatingBack()) {
                            // A flow that was moving forward gets the next-step event and one
                            // moving back gets the previous-step event, so closing the dialog
                            // keeps the flow going in its current direction.
                            FlowTrackerNextStepEvent::class.java
                        } else {
                            FlowTrackerPreviousStepEvent::class.java
                        }
                    )
                }
            )
        )
    }

    /**
     * Unlike the plus-one dialog, this one passes true as the second DialogModel argument and sets
     * no title, and all follow-up after closing is left to onHandled.
     */
    fun showPolygonBlockerViolationErrorDialog(onHandled: () -> Unit) {
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                "generic_error_dialog",
                true,
                errorMessage = resources
                    .getString(hinwech.neumunster.R.string.ooz_error_message),
                errorButtonText = resources.getString(R.string.got_it),
                errorCallback = onHandled
            )
        )
    }
}
