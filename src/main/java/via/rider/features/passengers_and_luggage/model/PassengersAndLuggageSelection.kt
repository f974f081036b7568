/*
 * Groups the edited passenger and luggage options with their initial versions, computing totals
 * and a change flag once when the object is built.
 */
package via.rider.features.passengers_and_luggage.model

data class PassengersAndLuggageSelection(
    val title: String,
    val initialPassengerOptionSelections: List<PassengerOptionSelection>,
    val passengerOptionSelections: List<PassengerOptionSelection>,
    val initialLuggageOptionSelections: List<LuggageOptionSelection>?,
    val luggageOptionSelections: List<LuggageOptionSelection>?,
    val confirmationBtnTitle: String,
    val isDefaultInitialValue: Boolean = false
) {
    val totalPassengerCount: Int = passengerOptionSelections.sumOf { it.currentPassengersCount }
    /**
     * A null luggage list gives a total of 0.
     */
    val totalLuggageCount: Int = luggageOptionSelections?.sumOf { it.currentLuggageCount } ?: 0
    /**
     * Data-class equality compares every field, so counts edited back to their initial values read
     * as unchanged; a null luggage list equals only null.
     */
    val isUnchanged: Boolean = passengerOptionSelections == initialPassengerOptionSelections &&
        luggageOptionSelections == initialLuggageOptionSelections
    val hasChanges: Boolean get() = !isUnchanged
}
