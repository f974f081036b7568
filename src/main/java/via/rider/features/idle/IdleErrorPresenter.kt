/*
 * Shows idle-screen errors as queued dialogs. errorFlow collects errors from the activity-scoped
 * ExtraPassengersViewModel and passes each one to showError. showError picks a message and
 * enqueues an error dialog through DialogManager, with the caller's callback attached.
 */
package via.rider.features.idle

import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import via.rider.components.passengers.ExtraPassengersView
import via.rider.components.passengers.ExtraPassengersViewModel
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.R
import via.rider.infra.frontend.error.APIError

class IdleErrorPresenter @Inject constructor(
    private val dialogManager: DialogManager,
    private val resources: Resources,
) {
    /**
     * Shows each passenger-types error raised on the idle screen, for as long as the calling
     * coroutine runs. The view's progress is cleared once the rider dismisses the dialog.
     */
    suspend fun errorFlow(activity: FragmentActivity, view: ExtraPassengersView) {
        // Scoping to the activity gives the same view model instance that other holders in this
        // activity get, so their errors reach this collector.
        val viewModel = ViewModelProvider(activity)[ExtraPassengersViewModel::class.java]
        viewModel.getIdleStateErrors().collect { error ->
            showError(error) { view.setProgressVisible(false) }
        }
    }

    fun showError(
        throwable: Throwable,
        onDismissed: () -> Unit,
    ) {
        val appName = resources.getString(R.string.app_name)
        val message =
            when (throwable) {
                is APIError -> {
                    // An APIError shows its own message, falling back to the generic server text
                    // when that message is null. Any other throwable always gets the generic text.
                    throwable.message ?: resources.getString(R.string.error_server)
                }

                else -> {
                    resources.getString(R.string.error_server)
                }
            }
        val gotIt = resources.getString(R.string.got_it)

        // Every error uses the same dialog id. The caller's callback is passed as errorCallback,
        // while the dialog's onDismissed slot is given an empty lambda.
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                ID_PROPOSAL_ERROR,
                false,
                title = appName,
                errorMessage = message,
                errorButtonText = gotIt,
                onDismissed = {},
                errorCallback = onDismissed,
            ),
        )
    }

    private companion object {
        const val ID_PROPOSAL_ERROR = "proposal_error"
    }
}
