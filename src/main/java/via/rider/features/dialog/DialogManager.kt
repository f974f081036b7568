/*
 * Queues dialog models and hands them out one at a time on the dialogEvents flow, only while the
 * manager is marked ready through resume and not paused. showDialog turns a model into a
 * ComposeDialogFragment whose button callback dismisses it by tag and then emits the next queued
 * model, so queued dialogs appear in sequence. showComposeDialog variants show arbitrary compose
 * content directly, bypassing the queue. showErrorDialog fills in default texts and enqueues an
 * error model.
 */
package via.rider.features.dialog

import android.app.Application
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import via.rider.activities.RiderActivity
import via.rider.features.dialog.models.DialogModel
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.R
import via.rider.infra.logging.ViaLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DialogManager @Inject constructor(
    private val appContext: Application,
) {

    private val logger = ViaLogger.getLogger(DialogManager::class.java)

    /**
     * Models waiting to be emitted; add and poll are synchronized on this queue because polling
     * runs on a Default-dispatcher coroutine.
     */
    private val pendingDialogs: Queue<DialogModel> = LinkedList()

    private val _dialogEvents = MutableSharedFlow<DialogModel>()

    val dialogEvents: SharedFlow<DialogModel>
        get() = _dialogEvents

    /**
     * Starts false, so nothing queued is emitted until resume is first called.
     */
    private var isReady: Boolean = false

    fun enqueueDialog(dialogModel: DialogModel) {
        synchronized(pendingDialogs) { pendingDialogs.add(dialogModel) }

        // Emission is triggered here only when the queue holds just this model; any further models
        // wait until a shown dialog's callback or a later resume pulls the next one.
        if (pendingDialogs.size == 1 && isReady) {
            showNextDialogIfNeeded()
        }
    }

    fun pause() {
        isReady = false
    }

    fun resume() {
        isReady = true

        // Emits at most one queued model per call, even when several are pending.
        showNextDialogIfNeeded()
    }

    // region Compose dialog
    fun showComposeDialog(activity: FragmentActivity, composeView: BaseDialog2, isCancellable: Boolean) {
        showComposeDialogWithOptions(activity, composeView, isCancellable)
    }
    fun showComposeDialogWithOptions(
        activity: FragmentActivity,
        composeView: BaseDialog2,
        isCancellable: Boolean = false,
        isSingletonDialog: Boolean = false,
        onDismissed: (() -> Unit)? = null,
    ) {
        val fragmentManager = activity.supportFragmentManager
        val dialogView = ComposeDialogFragment(composeView, isCancellable, onDismissed)
        val dialogTag = composeView.dialogTag

        showFragmentDialog(
            fragmentManager,
            dialogView,
            dialogTag,
            isSingletonDialog,
        )
    }

    private fun showFragmentDialog(
        fragmentManager: FragmentManager,
        dialogView: ComposeDialogFragment,
        tag: String,
        isSingletonDialog: Boolean,
    ) {
        // The duplicate check applies only to singleton dialogs; a non-singleton dialog whose tag
        // is already present is shown again as another fragment under that tag.
        if (fragmentManager.findFragmentByTag(tag) != null && isSingletonDialog) {
            logger.debug("Fragment dialog is already shown: $tag")

            return
        }

        logger.debug("Showing fragment dialog: $tag")

        dialogView.show(fragmentManager, tag)
    }
    // endregion

    // region Generic dialog
    fun showDialog(activity: RiderActivity, dialogModel: DialogModel) {
        val fragmentManager = activity.supportFragmentManager
        val dialogView = ComposeDialogFragment(
            DialogContent(
                context = activity,
                messageModel = dialogModel,
                callback = { dismissThenShowNext(activity, dialogModel) },
            ),
            dialogModel.isCancellable,
            dialogModel.onDismissed,
        )
        val dialogTag = dialogModel.dialogTag

        showFragmentDialog(
            fragmentManager,
            dialogView,
            dialogTag,
            dialogModel.isSingletonDialog,
        )
    }

    private fun dismissThenShowNext(activity: RiderActivity, dialogModel: DialogModel) {
        dismissDialog(activity, dialogModel)
        showNextDialogIfNeeded()
    }

    fun showErrorDialog(
        customTag: String? = null,
        customErrorMessage: String? = null,
        customButtonText: String? = null,
        onDismissed: (() -> Unit)? = null,
    ) {
        // Each missing argument falls back to a fixed tag or an app string resource, so a call
        // with no arguments still yields a complete error dialog.
        val tag = customTag ?: "generic_error_dialog"
        val errorMessage = customErrorMessage ?: appContext.resources.getString(R.string.error_server)
        val buttonText = customButtonText ?: appContext.resources.getString(R.string.got_it)

        enqueueDialog(
            ErrorDialogModel(
                dialogTag = tag,
                isCancellable = false,
                errorMessage = errorMessage,
                errorButtonText = buttonText,
                errorCallback = { doNothing() },
                onDismissed = onDismissed,
            ),
        )
    }

    private fun doNothing() {
        // Do nothing
    }

    private fun showNextDialogIfNeeded() {
        if (pendingDialogs.isNotEmpty()) {
            // Each call launches a new coroutine; the poll runs inside it, and a null result, from
            // a queue emptied meanwhile, emits nothing.
            CoroutineScope(Dispatchers.Default).launch {
                val dialogModel = synchronized(pendingDialogs) { pendingDialogs.poll() }
                if (dialogModel != null) {
                    _dialogEvents.emit(dialogModel)
                }
            }
        }
    }

    fun dismissDialog(activity: FragmentActivity, dialogModel: DialogModel) {
        // Errors while finding or dismissing are swallowed; a missing tag or a fragment that is
        // not a DialogFragment leaves nothing to dismiss.
        runCatching {
            val dialog = activity.supportFragmentManager.findFragmentByTag(dialogModel.dialogTag)

            (dialog as? DialogFragment)?.dismiss()
        }
    }
    // endregion
}
