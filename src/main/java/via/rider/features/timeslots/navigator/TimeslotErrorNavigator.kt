/*
 * Shows an error dialog for a failed timeslot proposal and resets the trip from the dialog's
 * callback. The message comes from the API error, or a generic server error text; the dialog is
 * queued through the dialog manager, not shown directly.
 */
package via.rider.features.timeslots.navigator

import javax.inject.Inject
import android.content.res.Resources

import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.R
import via.rider.infra.frontend.error.APIError
import via.rider.statemachine.TripStateMachine

class TimeslotErrorNavigator @Inject constructor(
    private val dialogManager: DialogManager,
    private val resources: Resources,
    private val tripStateMachine: TripStateMachine
) {

    fun showProposalError(apiError: APIError) {
        val appName = resources.getString(R.string.app_name)
        // ifBlank turns an empty or whitespace-only message into null, so those messages also get
        // the fallback text, not only a missing one.
        val message =
            apiError.message?.ifBlank { null } ?: resources.getString(R.string.error_server)
        // Only errorCallback resets the trip state machine; onDismissed does nothing.
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                dialogTag = "proposal_error",
                false,
                title = appName,
                errorMessage = message,
                errorButtonText = resources.getString(R.string.got_it),
                onDismissed = {},
                errorCallback = {
                    tripStateMachine.dispatchReset()
                }
            )
        )
    }
}
