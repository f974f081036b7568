package via.rider.viewmodel

import android.app.Application
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.states.loading.MapLoadingState
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * The map screen's view model of the whole trip flow: whether the trip state machine is still loading the map,
 * and the proposal deep link that waits for the rider's confirmation.
 */
class TripGlobalViewModel(application: Application) : ViaRiderStateMachineViewModel<State<*>>(application) {
    private val loadingState = MutableStateFlow(false)
    private val deeplinkDialogState = MutableStateFlow<ProposalDeeplinkWrapper?>(null)

    /** True while the trip state machine is in its map-loading state. */
    val loadingFlow: StateFlow<Boolean> = loadingState.asStateFlow()

    /** The last proposal deep link opened; the screen asks the rider about it. */
    val deeplinkDialogFlow: StateFlow<ProposalDeeplinkWrapper?> = deeplinkDialogState.asStateFlow()

    fun setProposalDeeplink(wrapper: ProposalDeeplinkWrapper?) {
        deeplinkDialogState.value = wrapper
    }

    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>,
        stateChangeType: SpecificStateChangeListener.StateChangeType,
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        loadingState.value = newState is MapLoadingState
    }
}
