/*
 * Picks which map view model drives the main screen from the drawer's current screen and the trip
 * state machine's state, and publishes that choice as a StateFlow. A coroutine started on
 * construction recomputes the choice whenever either source emits. resolveViewModel holds the
 * selection rule, and other code also calls it directly for a one-off answer.
 */
package via.rider.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.features.proposal.ui.ProposalDrawerScreen
import via.rider.features.trip_details.ui.TripDetailsDrawerScreen
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.statemachine.State

class MainFlowViewModelAdapter(
    val drawerRouter: DrawerRouter,
    private val stateMachine: TripStateMachine,
    private val proposalViewModel: ProposalViewModel,
    private val tripDetailsViewModel: TripDetailsViewModel,
    private val idleViewModel: IdleViewModel,
    private val poiViewModel: PoiViewModel
) {

    /**
     * Null until both the drawer screen flow and the state flow have emitted once. As a StateFlow
     * it does not re-emit a view model equal to the current one, so downstream flatMapLatest
     * switches happen only on a real change.
     */
    private val currentViewModelState = MutableStateFlow<MapViewModel?>(null)
    val currentViewModel: StateFlow<MapViewModel?>
        get() = currentViewModelState

    init {
        // Collection runs on the Default dispatcher for the adapter's lifetime, so
        // resolveViewModel is called off the main thread here.
        CoroutineScope(Dispatchers.Default).launch {
            drawerRouter.drawerScreenFlow.combine(stateMachine.stateFlow) { drawerScreen, state ->
                drawerScreen to state
            }
                .collect { (drawerScreen, state) ->
                    val newVM = resolveViewModel(drawerScreen, state)
                    currentViewModelState.emit(newVM)
                }
        }
    }

    /**
     * Drawer screen checks come first: a proposal drawer with an origin POI marker selected still
     * yields proposalViewModel. The state decides only when neither drawer check matches, and
     * idleViewModel is the fallback, including for a null state.
     */
    fun resolveViewModel(drawerScreen: DrawerScreen, state: State<*>?): MapViewModel {
        return when {
            drawerScreen is ProposalDrawerScreen -> proposalViewModel
            drawerScreen is TripDetailsDrawerScreen -> tripDetailsViewModel
            state is OriginPoiMarkerSelectedState || state is DestinationPoiMarkerSelectedState ->
                poiViewModel
            else -> idleViewModel
        }
    }
}
