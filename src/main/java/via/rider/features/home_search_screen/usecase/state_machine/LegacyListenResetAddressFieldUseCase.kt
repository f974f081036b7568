package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Named
import javax.inject.Inject
import kotlinx.coroutines.flow.flow
import via.rider.features.home_search_screen.usecase.data_sources.QueryDataSource
import via.rider.features.home_search_screen.usecase.data_sources.SelectedSuggestionFlowDataSource
import via.rider.model.AddressType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.statemachine.Event

/**
 * Clears a home search field (its query and its selected suggestion) when the legacy trip state
 * machine reports that the rider cleared the matching address input.
 */
class LegacyListenResetAddressFieldUseCase @Inject constructor(
    private val tripStateMachine: TripStateMachine,
    @Named("origin_query") private val originQueryDataSource: QueryDataSource,
    @Named("destination_query") private val destinationQueryDataSource: QueryDataSource,
    private val selectedSuggestionFlowDataSource: SelectedSuggestionFlowDataSource,
) {
    companion object {
        /** The handler of each event class this use case reacts to, keyed by the exact class. */
        @JvmStatic
        fun handlersFor(useCase: LegacyListenResetAddressFieldUseCase): Map<Class<out Event<*>>, () -> Unit> =
            mapOf(
                ClickClearOriginAddressInputEvent::class.java to { useCase.clearField(AddressType.PICKUP) },
                ClickClearDestinationAddressInputEvent::class.java to { useCase.clearField(AddressType.DROPOFF) },
            )
    }

    private fun clearField(addressType: AddressType) {
        val queryDataSource = if (addressType == AddressType.PICKUP) originQueryDataSource else destinationQueryDataSource
        queryDataSource.setQuery("")
        selectedSuggestionFlowDataSource.setSelectedSuggestion(null, addressType)
    }

    /** Suspends for as long as the caller's scope lives, handling each clear event as it comes. */
    suspend fun listen() {
        val handlers = handlersFor(this)
        flow<Event<*>?> {
            tripStateMachine.eventFlow.collect(LegacyListenResetAddressFieldUseCaseFilter(this, this@LegacyListenResetAddressFieldUseCase))
        }.collect { event ->
            event?.let { handlers[it::class.java]?.invoke() }
        }
    }
}
