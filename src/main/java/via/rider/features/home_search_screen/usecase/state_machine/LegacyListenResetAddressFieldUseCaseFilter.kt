/*
 * Passes events on to the wrapped collector only when their runtime class is a key in the use
 * case's handler map; all other values are dropped.
 */
package via.rider.features.home_search_screen.usecase.state_machine

class LegacyListenResetAddressFieldUseCaseFilter(
    private val collector: kotlinx.coroutines.flow.FlowCollector<via.statemachine.Event<*>?>,
    private val useCase: LegacyListenResetAddressFieldUseCase,
) : kotlinx.coroutines.flow.FlowCollector<via.statemachine.Event<*>?> {
    /**
     * The class match is exact, so subclasses of a registered event class are dropped, and the
     * handler map is read again on every emission.
     */
    override suspend fun emit(value: via.statemachine.Event<*>?) {
        // Forwards only events whose exact class has a registered handler.
        if (LegacyListenResetAddressFieldUseCase.handlersFor(useCase).keys.any { it == (value as? via.statemachine.Event)?.let { it::class.java } }) {
            collector.emit(value)
        }
    }
}
