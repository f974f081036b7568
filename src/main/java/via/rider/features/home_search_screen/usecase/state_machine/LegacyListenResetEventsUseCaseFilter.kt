/*
 * Passes on events that are instances of one of the use case's listed event types, dropping null
 * values and any event whose payload is true.
 */
package via.rider.features.home_search_screen.usecase.state_machine

class LegacyListenResetEventsUseCaseFilter(
    private val collector: kotlinx.coroutines.flow.FlowCollector<via.statemachine.Event<*>?>,
    private val useCase: LegacyListenResetEventsUseCase,
) : kotlinx.coroutines.flow.FlowCollector<via.statemachine.Event<*>?> {
    /**
     * isInstance also accepts subtypes; events that are not TypeAndPayload pass on type alone, and
     * a false or null payload still passes.
     */
    override suspend fun emit(value: via.statemachine.Event<*>?) {
        // Forwards events of a listed type unless their payload is `true`.
        if (LegacyListenResetEventsUseCase.eventTypes(useCase).any { eventType -> eventType.isInstance(value) && (value as? via.statemachine.TypeAndPayload<*>)?.let { payload -> payload.payload != true } ?: true }) {
            collector.emit(value)
        }
    }
}
