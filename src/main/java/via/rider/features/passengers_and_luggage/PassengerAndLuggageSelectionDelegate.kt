/*
 * Holds the rider's passenger and luggage counts for the booking flow and publishes them as a
 * StateFlow of Result, where null means nothing is loaded. Callers load the state first, through
 * loadInitialState or initStep. They then report counter taps through the change callbacks and can
 * save or restore a snapshot around an edit.
 */
package via.rider.features.passengers_and_luggage

import kotlinx.coroutines.flow.StateFlow
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.trip.PassengerTypeNumberEventAction
import via.rider.features.booking_flow.usecases.BookingFlowStep
import via.rider.features.extra_passengers.analytics.PassengerCountChangedSource
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.passengers_and_luggage.ui.CounterSelectionChange
import via.rider.features.subservices.module.SubServiceProvider

interface PassengerAndLuggageSelectionDelegate {
    /**
     * Reads the flow's current value and yields null while the state is unloaded, cleared or
     * failed, so callers cannot tell those cases apart through this property.
     */
    val currentState: PassengersAndLuggageSelection?
        get() = getSelectionState().value?.getOrNull()

    fun saveStateToCache()

    fun restoreStateFromCache()
    /**
     * Collectors see null before loading and after clearing, a failure when the load threw, and a
     * success otherwise.
     */
    fun getSelectionState(): StateFlow<Result<PassengersAndLuggageSelection>?>
    /**
     * Returns whether the load produced a selection, so the caller can act on a failed load.
     */
    suspend fun loadInitialState(rideSubservice: String?): Boolean

    /** Loads the passengers step; the request then names the selected sub-service. */
    suspend fun initStep(step: BookingFlowStep.ExtraPassengers) =
        loadInitialState(SubServiceProvider.get().subServiceRepository.getSelectedSubServiceId())
    fun clearSelectionState()
    fun hasCachedState(): Boolean
    fun onPassengerSelectionChanged(
        selection: PassengerOptionSelection,
        change: CounterSelectionChange,
        source: PassengerCountChangedSource
    )

    fun onLuggageSelectionChanged(
        selection: LuggageOptionSelection,
        change: CounterSelectionChange,
        source: PassengerCountChangedSource
    )

    fun onSelectionSeen(source: AccessFromScreenEnum)
    fun onPassengerTypeNumberClicked(action: PassengerTypeNumberEventAction, source: AccessFromScreenEnum)
    fun getPassengerCount(): Int?
}
