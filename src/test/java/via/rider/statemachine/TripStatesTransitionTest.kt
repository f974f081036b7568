package via.rider.statemachine

import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import via.rider.AppComponent
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.SelectionOption
import via.rider.start.AppStart
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.proposal.ProposalState

/**
 * The app's trip state machine from the map loading to the proposal, driven by the events the app dispatches:
 * MapActivity's map ready, the camera move finishing, IdleBottomButtonsViewModel's set-origin and set-destination
 * clicks, and MapActivityViewModel's destination-ready once both selections are approved. The validate request of
 * the state reached is PrescheduleViewModel's (MapActivity's, for a signed-in rider), so it is not sent here.
 */
@RunWith(AppStart.Runner::class)
class TripStatesTransitionTest {
    @Test
    fun mapLoadingToProposal() {
        val machine = TripStateMachine.getInstance()
        assertEquals(MapLoadingState::class.java, machine.state.javaClass)
        val seen = mutableListOf<String>()
        machine.subscribe { new, _ -> seen += new.javaClass.simpleName }
        val origin = ViaLatLng(32.08, 34.78)
        val destination = ViaLatLng(32.10, 34.80)
        val selections = AppComponent.getAppComponent().getMapActivityHandler()

        machine.dispatch(MapReadyEvent::class.java, origin)
        machine.dispatch(MapMoveFinishedEvent::class.java, CameraPosition.Builder().target(origin.toLatLng()).zoom(17f).build())
        machine.dispatch(ClickSetOriginEvent::class.java, ClickSetOriginEventPayload(origin))
        selections.setOriginLocation(origin, SelectionOption.Default)
        selections.approveDestinationLocation(destination)
        machine.dispatch(ClickSetDestinationEvent::class.java, destination)
        machine.dispatch(DestinationIsReadyForProposalEvent::class.java)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("OriginMapReadyAndMovingState", "SetOriginState", "SetDestinationState", "RequestingValidatePrescheduledRideState"), seen)
        assertTrue(machine.state is ProposalState<*>)
    }
}
