package via.rider.features.passengers_and_luggage.ui

import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection

interface PassengerCountListener {
    fun onPassengerSelectionChanged(selection: PassengerOptionSelection, change: CounterSelectionChange)
    fun onLuggageSelectionChanged(selection: LuggageOptionSelection, change: CounterSelectionChange)

    /**
     * The passengers selection was shown to the rider.
     */
    fun onPassengersNextClicked()

    fun onViewShown() = onPassengersNextClicked()

    fun onPassengerCountChange(selection: PassengerOptionSelection, change: CounterSelectionChange) =
        onPassengerSelectionChanged(selection, change)

    fun onLuggageCountChange(selection: LuggageOptionSelection, change: CounterSelectionChange) =
        onLuggageSelectionChanged(selection, change)
}
