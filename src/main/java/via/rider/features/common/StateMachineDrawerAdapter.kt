/*
 * Chooses which drawer screen the router shows by watching the trip state machine's state together
 * with the MSP selection state. Construction starts a coroutine that combines both flows and
 * passes each pair to updateDrawer, where an ordered list of cases is checked and the first match
 * wins. Some cases change nothing: preschedule validation asks the router for a proposals loading
 * view and returns, an already open home search screen is left alone, and TimeslotsState yields no
 * screen. The current router screen is read back to decide whether to keep it.
 */
package via.rider.features.common

import javax.inject.Inject

import com.pelvevan.design_system.atom.ExpandedType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import via.rider.features.booking_flow.ui.BookingFlowDrawer
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.statemachine.migration.BookingFlowMigrationState
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.home_search_screen.HomeSearchDrawerScreen
import via.rider.features.home_search_screen.di.HomeSearchStates
import via.rider.features.msp.entities.ManualSelectionState
import via.rider.features.msp.viewmodel.MspSelectionViewModel
import via.rider.features.msp.views.MspDrawerScreen
import via.rider.features.proposal.ui.ProposalDrawerScreen
import via.rider.features.timeslots.state.TimeslotsState
import via.rider.features.timeslots.ui.TimeslotsDrawerScreens
import via.rider.features.trip_details.ui.DraggableTripDetailsDrawerScreen
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.statemachine.State

/**
 * Updates stop when lifecycleScope is cancelled, since the collecting coroutine lives in that
 * scope.
 */
class StateMachineDrawerAdapter @Inject constructor(
    private val drawerRouter: DrawerRouter,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val tripStateMachine: TripStateMachine,
    private val statesToOpenHomeSearchDrawerScreen: HomeSearchStates,
    private val mspSelectionViewModel: MspSelectionViewModel,
    private val lifecycleScope: CoroutineScope,
) {
    init {
        lifecycleScope.launch {
            // combine emits only once both flows have produced a value, then again whenever either
            // one changes, so every drawer decision sees the latest state and selection together.
            combine(
                tripStateMachine.sharedStateFlow,
                mspSelectionViewModel.selectionState,
            ) { stateMachineState, mspListSelectionState ->
                stateMachineState to mspListSelectionState
            }.collect { (newState, mspListSelectionState) ->
                updateDrawer(newState, mspListSelectionState)
            }
        }
    }

    /**
     * Branch order matters: a booking flow migration state wins over everything, and a non-null
     * MSP selection overrides the trip details, home search and timeslots cases below it.
     */
    private fun updateDrawer(newState: State<*>, mspListSelectionState: ManualSelectionState?) {
        val screen: DrawerScreen? = when {
            isBookingFlowMigrationState(newState) -> BookingFlowDrawer(bookingFlowEntrypoint = BookingFlowEntrypoint.BookingFlowStarted)
            // Also matches whenever the state machine's latest event is
            // DestinationIsReadyForProposalEvent, whatever the state is.
            isPrescheduleValidationState(newState) -> {
                drawerRouter.showProposalsLoading()
                // Returning here skips both the debug log and drawerRouter.show, so only the
                // loading view is requested.
                return
            }
            isProposalState(newState) -> ProposalDrawerScreen()
            // While the MSP options list is loading an empty screen is shown; any other non-null
            // selection shows the MSP drawer.
            mspListSelectionState is ManualSelectionState.MspListOptionsStateLoading -> DrawerScreen.Empty()
            mspListSelectionState != null -> MspDrawerScreen()
            // Keep the trip details screen when the user opened it
            (newState is SetDestinationState || newState is SetOriginState) &&
                (drawerRouter.drawerScreenFlow.value as? DraggableTripDetailsDrawerScreen)?.openedByUser == true ->
                drawerRouter.drawerScreenFlow.value
            // A selected POI marker keeps its own panel (the addresses view's POI sheet), which a
            // shown drawer hides.
            statesToOpenHomeSearchDrawerScreen.excludedStates().any { it.isInstance(newState) } -> DrawerScreen.Hidden()
            statesToOpenHomeSearchDrawerScreen.openStates().any { it.isInstance(newState) } &&
                !statesToOpenHomeSearchDrawerScreen.excludedStates().any { it.isInstance(newState) } -> {
                // Returning keeps the existing screen instance, so its expanded type stays as it
                // was even if an edit-address state arrives.
                if (drawerRouter.drawerScreenFlow.value is HomeSearchDrawerScreen) {
                    return // already open  and no needed update
                }
                // Editing an origin or destination address opens the search full screen; other
                // open states start collapsed.
                HomeSearchDrawerScreen(
                    if (newState is EditOriginAddressState || newState is EditDestinationAddressState) {
                        ExpandedType.FullScreen
                    } else {
                        ExpandedType.Collapsed
                    },
                )
            }
            // A null screen skips the show call below, leaving whatever drawer is already
            // displayed.
            newState is TimeslotsState -> null
            // SetDestinationState arrives here only when neither the trip details rule nor the
            // home search state sets matched it.
            newState is SetDestinationState || newState is RequestingTimeslotsMethodsState -> TimeslotsDrawerScreens.Default
            else -> DrawerScreen.Empty()
        }

        // The drawer name logs as null when no screen was chosen.
        LOGGER.debug("invalidate drawer. state: ${newState::class.java.simpleName}, drawer: ${screen?.let { it::class.java.simpleName }}")
        screen?.let {
            drawerRouter.show(it)
        }
    }

    private fun isRideActive(): Boolean = heartbeatInfoRepository.hasRideStatus(RideStatus.BOARDED, RideStatus.ACCEPTED)

    /**
     * isInstance also matches subclasses of either proposal list state.
     */
    private fun isProposalState(state: State<*>) = listOf(
        PrescheduleProposalsListState::class,
        ProposalsListState::class,
    ).any { it.isInstance(state) }

    /**
     * Combines two state checks with the latest event from eventFlow, so an event can trigger the
     * loading view on its own.
     */
    private fun isPrescheduleValidationState(newState: State<*>): Boolean = newState is RequestingValidatePrescheduledRideState ||
        newState is ProcessingValidatePrescheduleRideResponseState ||
        tripStateMachine.eventFlow.value is DestinationIsReadyForProposalEvent

    private fun isBookingFlowMigrationState(state: State<*>) = state is BookingFlowMigrationState

    companion object {
        private val LOGGER: ViaLogger = ViaLogger.getLogger(javaClass)
    }
}
