package via.rider.features.deeplinks.delegates

import android.content.res.Resources
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.features.deeplinks.model.DeeplinkError
import via.rider.features.dialog.DialogManager
import via.rider.util.coroutines.CoroutineDelegate

/**
 * A deep link the map screen could not open (the rider is already booking, waiting for pickup or
 * on a ride, or the link is wrong): the rider is told why in an error dialog.
 */
class DeeplinkDelegate(
    private val deeplinkErrorFlow: Flow<DeeplinkError?>,
    private val dialogManager: DialogManager,
    private val resources: Resources,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        deeplinkErrorFlow.filterNotNull().collect { error ->
            dialogManager.showErrorDialog(
                customTag = DEEPLINK_ERROR_DIALOG_TAG,
                customErrorMessage = resources.getString(error.messageResId),
            )
        }
    }

    private companion object {
        const val DEEPLINK_ERROR_DIALOG_TAG = "deeplink_error_dialog"
    }
}
