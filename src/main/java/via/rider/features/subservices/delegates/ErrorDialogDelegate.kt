/*
 * Turns every error emitted by the given flow into a generic error dialog while the owning
 * lifecycle is at least started. The error's own content is never read, so each emission shows the
 * same tag and resource message.
 */
package via.rider.features.subservices.delegates

import android.content.res.Resources
import androidx.lifecycle.Lifecycle
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import via.rider.features.dialog.DialogManager
import via.rider.util.coroutines.CoroutineDelegate

class ErrorDialogDelegate(
    private val resources: Resources,
    private val dialogManager: DialogManager,
    private val errorFlow: Flow<Throwable>,
): CoroutineDelegate {
    /**
     * The minimum state required to execute the corresponding coroutine.
     */
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    /**
     * Collects errors related to sub services
     */
    override suspend fun run(scope: CoroutineScope) {
        // Collection suspends until the flow completes or the scope is cancelled, and each
        // emission calls showErrorDialog again with the same tag.
        errorFlow.collect {
            dialogManager.showErrorDialog(
                customTag = "generic_error_dialog",
                customErrorMessage = resources.getString(R.string.searchListGeneralErrorTitle),
            ) {}
        }
    }
}
