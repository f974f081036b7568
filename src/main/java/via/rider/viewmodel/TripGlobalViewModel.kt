package via.rider.viewmodel

import android.app.Application
import hinwech.neumunster.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import via.rider.AppComponent
import via.rider.features.deeplinks.model.DeeplinkError
import via.rider.features.deeplinks.usecase.DeeplinkStateValidator
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.loading.MapLoadingState
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * The map screen's view model of the whole trip flow: whether the trip state machine is still loading the map,
 * and the proposal deep link that waits for the rider's confirmation.
 */
class TripGlobalViewModel(application: Application) : ViaRiderStateMachineViewModel<State<*>>(application) {
    private val loadingState = MutableStateFlow(false)
    private val proposalDeeplinkState = MutableStateFlow<ProposalDeeplinkWrapper?>(null)
    /** Buffered: an error raised while the screen is stopped waits for it, and each one is shown once. */
    private val deeplinkErrors = Channel<DeeplinkError>(Channel.BUFFERED)

    /** True while the trip state machine is in its map-loading state. */
    val loadingFlow: StateFlow<Boolean> = loadingState.asStateFlow()

    /** The last proposal deep link opened that the trip can take; the screen asks the rider about it. */
    val proposalDeeplinkFlow: StateFlow<ProposalDeeplinkWrapper?> = proposalDeeplinkState.asStateFlow()

    /** Why a proposal deep link could not be opened; the screen shows each in a dialog. */
    val deeplinkDialogFlow: Flow<DeeplinkError?> = deeplinkErrors.receiveAsFlow()

    /**
     * A link without a pickup or dropoff is wrong; a valid one is refused while the rider is already in a
     * proposal, waiting for pickup or on a ride. Only a link that passes both checks is kept.
     */
    fun setProposalDeeplink(wrapper: ProposalDeeplinkWrapper?) {
        val error: DeeplinkError? = when {
            wrapper == null -> null
            !wrapper.isValid() -> DeeplinkError.WrongLinkError(R.string.deeplinking_wrong_link_msg)
            else -> DeeplinkStateValidator(
                TripStateMachine.getInstance(),
                AppComponent.getAppComponent().getHeartBeatHandler(),
            ).checkDeeplinkState()
        }
        error?.let { deeplinkErrors.trySend(it) }
        proposalDeeplinkState.value = if (error == null) wrapper else null
    }

    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType,
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        loadingState.value = newState is MapLoadingState
    }
}
