package via.rider.features.no_show.delegates

import androidx.lifecycle.Lifecycle
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.no_show.model.NoShowMessageDataModel
import via.rider.util.coroutines.CoroutineDelegate

/** Shows the server's no-show message of a ride in a dialog, one per message, while started. */
internal data class NoShowMessageDialogDelegate(
    private val dialogEventHandler: DialogManager,
    private val flow: Flow<NoShowMessageDataModel?>,
) : CoroutineDelegate {

    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        scope.launch {
            flow.filterNotNull().collect { model ->
                dialogEventHandler.enqueueDialog(
                    DialogModel2(
                        dialogTag = "NoShowMessageDialog_${model.rideId}",
                        message = model.message,
                        primaryButtonText = ViaRiderApplication.getInstance().getString(R.string.ok),
                        primaryButtonClick = {},
                    )
                )
            }
        }
    }
}
