/*
 * Shows a dialog for one view action event and reports the dialog's lifecycle to a DialogHolder.
 * handleViewAction picks a path by action name. An AlertDialogBuilder payload is shown through
 * DialogUtils, and a DialogFragment payload is shown at once. On both paths the dialog is passed
 * to holdDialog, and its dismissal calls clearDialog and then marks the event handled.
 */
package via.rider.features.common.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import via.rider.dialog.dialogs.AlertDialogBuilder
import via.rider.infra.logging.ViaLogger
import via.rider.util.DialogUtils
import via.smvvm.ActionEvent

/**
 * Presenter class that handles dialog view actions independently from views.
 */
class DialogViewActionHandler(
    private val viewAction: ActionEvent<*>,
    private val previousDialogFragment: DialogFragment?,
    private val activity: FragmentActivity,
    private val dialogHolder: DialogHolder,
) {
    private fun showAlertDialog() {
        val payload = viewAction.payload()
        val alertDialogBuilder = payload as? AlertDialogBuilder ?: return
        logger.debug("View action show dialog is called")
        // When the builder matches the dialog already showing, nothing is shown, held or marked
        // handled, so a repeated event does not stack a duplicate.
        if (previousDialogFragment == null || !alertDialogBuilder.isSameDialog(previousDialogFragment)) {
            val newDialog = DialogUtils.showAlertDialog(activity, alertDialogBuilder)
            newDialog?.setOnDismissListener {
                logger.debug("Dismissing alert dialog fragment")
                dialogHolder.clearDialog()
                viewAction.markHandled()
            }
            dialogHolder.holdDialog(newDialog!!)
        }
    }

    private fun showApiErrorDialog() {
        val apiDialog = viewAction.payload() as? DialogFragment ?: return
        // showNow commits at once, so the fragment's dialog exists on the next line and can take
        // the listener.
        apiDialog.showNow(activity.supportFragmentManager, "dialog fragment")
        val dialog = apiDialog.dialog
        dialog?.setOnDismissListener {
            // This replaces the fragment's own listener, so the fragment is told as well and
            // removes itself.
            apiDialog.onDismiss(it)
            logger.debug("Dismissing dialog fragment")
            dialogHolder.clearDialog()
            viewAction.markHandled()
        }
        dialogHolder.holdDialog(apiDialog)
    }

    fun handleViewAction() {
        // Any other action name is only logged, and the event stays unhandled.
        when (viewAction.actionName()) {
            "SHOW_ALERT_DIALOG_ACTION" -> showAlertDialog()
            "show_api_error_action" -> showApiErrorDialog()
            else -> logger.debug("Unsupported viewActionPayload ${viewAction.payload()}")
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(DialogViewActionHandler::class.java)
    }
}
