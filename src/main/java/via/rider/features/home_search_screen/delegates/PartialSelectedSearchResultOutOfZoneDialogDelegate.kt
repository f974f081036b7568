/*
 * Watches the origin and destination selections and queues an out-of-zone error dialog whenever a
 * selection made on the search screen resolves to a location that is not in the zone. run starts
 * one collector per flow, and both collectors feed the same check in onSelectionChanged. Each
 * match builds a fresh ErrorDialogModel and hands it to DialogManager. The dialog can be
 * cancelled, and its button callback does nothing.
 */
package via.rider.features.home_search_screen.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.features.dialog.DialogManager
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.model.SelectionOption
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

class PartialSelectedSearchResultOutOfZoneDialogDelegate(
    private val originDestinationRepository: OriginDestinationSelectionRepository,
    private val dialogManager: DialogManager,
    private val application: ViaRiderApplication
) : CoroutineDelegate {

    private fun showOutOfZoneDialog() {
        val errorMessage = application.getString(hinwech.neumunster.R.string.ooz_error_message)
        val actionText = application.getString(via.rider.infra.R.string.got_it)

        val dialogModel = ErrorDialogModel(
            dialogTag = "search_result_out_of_zone",
            isCancellable = true,
            errorMessage = errorMessage,
            errorButtonText = actionText,
            errorCallback = { onDialogDismissed() }
        )

        // The model is enqueued rather than shown directly, and every matching emission enqueues
        // another model with the same tag.
        dialogManager.enqueueDialog(dialogModel)
    }

    private fun onDialogDismissed() {
        // Nothing to do when the dialog is dismissed.
    }

    override suspend fun run(scope: CoroutineScope) {
        // Each flow is collected in its own launched coroutine so neither collection blocks the
        // other. run returns as soon as both are launched, and the collectors live as long as the
        // given scope.
        scope.launch {
            originDestinationRepository.getOriginSelectionFlow().collect { selection ->
                onSelectionChanged(selection)
            }
        }

        scope.launch {
            originDestinationRepository.getDestinationSelectionFlow().collect { selection ->
                onSelectionChanged(selection)
            }
        }
    }

    // Shows the dialog when a search result was picked whose location is outside the service zone.
    private fun onSelectionChanged(selection: UserLocationSelection?) {
        if (selection == null) return

        val isSearchResult = selection.source is SelectionOption.SearchScreenSelectedType
        // A selection with no locationResolution yet counts as in zone. For example, a
        // search-screen pick with isInZone=false shows the dialog, while the same pick with a null
        // resolution or isInZone=true shows nothing.
        val isOutOfZone = selection.locationResolution != null &&
            !selection.locationResolution.isInZone

        if (isSearchResult && isOutOfZone) {
            showOutOfZoneDialog()
        }
    }

    /**
     * Reports STARTED as the minimum lifecycle state for this delegate.
     */
    override val minLifecycleState: Lifecycle.State get() {
        return Lifecycle.State.STARTED
    }
}
