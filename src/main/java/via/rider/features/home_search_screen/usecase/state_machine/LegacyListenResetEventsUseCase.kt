package via.rider.features.home_search_screen.usecase.state_machine

import kotlinx.coroutines.flow.flow
import via.rider.features.home_search_screen.usecase.ResetDataSourcesUseCase
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.statemachine.Event

/**
 * Resets the home search (queries, selections and drawer) when the legacy trip state machine resets
 * the pickup or dropoff. A reset event whose payload is true asks to keep the search as it is.
 */
class LegacyListenResetEventsUseCase(
    private val tripStateMachine: TripStateMachine,
    private val resetDataSourcesUseCase: ResetDataSourcesUseCase,
) {
    companion object {
        /** The reset event types this use case listens to; subclasses count as well. */
        @JvmStatic
        fun eventTypes(useCase: LegacyListenResetEventsUseCase): List<Class<out Event<*>>> = useCase.resetEventTypes
    }

    private val resetEventTypes: List<Class<out Event<*>>> =
        listOf(LegacyResetPickupEvent::class.java, LegacyResetDropoffEvent::class.java)

    /** Suspends for as long as the caller's scope lives, resetting once per passing event. */
    suspend fun listen() {
        flow<Event<*>?> {
            tripStateMachine.eventFlow.collect(LegacyListenResetEventsUseCaseFilter(this, this@LegacyListenResetEventsUseCase))
        }.collect {
            resetDataSourcesUseCase.resetDataSources(shouldAnimateToUserLocation = false)
        }
    }
}
