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
}
