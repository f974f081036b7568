package via.rider.features.passengers_and_luggage.analytics

import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection

/** Counts before and after the rider's edit, and each passenger type as "title:count" pairs. */
class PassengersAndLuggageAnalyticsMapper {
    fun map(selection: PassengersAndLuggageSelection): PassengersAndLuggageAnalyticsData =
        PassengersAndLuggageAnalyticsData(
            initialPassengersCount = selection.initialPassengerOptionSelections.sumOf { it.currentPassengersCount }.toString(),
            newPassengersCount = selection.totalPassengerCount.toString(),
            initialLuggageCount = selection.initialLuggageOptionSelections.orEmpty().sumOf { it.currentLuggageCount }.toString(),
            newLuggageCount = selection.totalLuggageCount.toString(),
            initialPlusOneTypesSerialized = serialize(selection.initialPassengerOptionSelections, selection.initialLuggageOptionSelections),
            newPlusOneTypesSerialized = serialize(selection.passengerOptionSelections, selection.luggageOptionSelections),
        )

    private fun serialize(passengers: List<PassengerOptionSelection>, luggage: List<LuggageOptionSelection>?): String =
        (passengers.map { "${it.title}:${it.currentPassengersCount}" } +
            luggage.orEmpty().map { "${it.title}:${it.currentLuggageCount}" }).joinToString(",")
}
