package via.rider.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProposalFlowsHandler {
    /**
     * Null means no error is currently shown.
     */
    private val errorState: MutableStateFlow<InterceptedError<out Throwable>?> =
        MutableStateFlow(null)
    val errorStateFlow = errorState.asStateFlow()

    private val loadingEvents = MutableSharedFlow<Unit>()
    val loadingFlow: SharedFlow<Unit> = loadingEvents

    fun showError(throwable: Throwable) {
        // The error clears itself once it has been handled
        errorState.value = InterceptedError.create(throwable) {
            errorState.value = null
        }
    }

    fun setProposalLoadingState() {
        // A fresh coroutine keeps this call non-suspending. With no replay, the event is dropped
        // if nothing is collecting.
        CoroutineScope(Dispatchers.Default).launch {
            loadingEvents.emit(Unit)
        }
    }
}
