package via.rider.statemachine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.start.AppStart
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.util.StateMachineLogger
import via.smvvm.BaseStateMachine
import via.statemachine.logging.LoggingMiddleware

/** The idle states' own transitions: set origin leads to set destination with the same idle payload, back returns. */
@RunWith(AppStart.Runner::class)
class TripStatesTransitionTest {
    private class Machine : BaseStateMachine(SetOriginState::class.java, IdleStatePayload(), LoggingMiddleware(StateMachineLogger(), "via.rider"))

    @Test
    fun originToDestinationAndBack() {
        val machine = Machine()
        val payload = machine.state.payload
        val seen = mutableListOf<String>()
        machine.subscribe { new, previous -> seen += "${previous.javaClass.simpleName}>${new.javaClass.simpleName}" }

        machine.dispatch(ClickSetOriginEvent::class.java, ClickSetOriginEventPayload(ViaLatLng(32.08, 34.78)))
        assertEquals(SetDestinationState::class.java, machine.state.javaClass)
        assertSame(payload, machine.state.payload)

        machine.dispatch(ClickActivityBackButtonEvent::class.java)
        assertEquals(SetOriginState::class.java, machine.state.javaClass)
        assertSame(payload, machine.state.payload)
        assertEquals(SetDestinationState::class.java, machine.previousDifferentState.javaClass)

        machine.dispatch(ClickSetOnMapEvent::class.java)
        assertEquals(SetOnMapOriginState::class.java, machine.state.javaClass)
        assertEquals(listOf("SetOriginState>SetDestinationState", "SetDestinationState>SetOriginState", "SetOriginState>SetOnMapOriginState"), seen)
    }
}
