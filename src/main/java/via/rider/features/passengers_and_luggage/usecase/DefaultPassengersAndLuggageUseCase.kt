/*
 * Builds the fallback passenger selection from local settings when per-type options are not used.
 * It has a single passenger counter bounded by the locally configured maximum, and the counter
 * starts from a deep link count when one exists. Luggage is left out entirely, and the call fails
 * unless more than one passenger is allowed.
 */
package via.rider.features.passengers_and_luggage.usecase

import android.content.Context

import hinwech.neumunster.R

import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.repository.LocalFeatureToggleRepository

class DefaultPassengersAndLuggageUseCase(
    private val context: Context,
    private val featureToggleRepository: LocalFeatureToggleRepository,
    private val deeplinkRepository: DeeplinkRepository
) {
    fun createDefaultState(): PassengersAndLuggageSelection {
        val deepLinkPassengersCount = deeplinkRepository.getPassengersCount()
        val maxAllowedPassengersCount = featureToggleRepository.maxAllowedPassengersCount
        val hasMultiplePassengersSupport = maxAllowedPassengersCount > 1

        // Caps the minimum at the maximum, so a configured maximum of 0 gives a minimum of 0
        // rather than 1; any maximum of 1 or more gives a minimum of 1.
        val minAllowedPassengersCount = minOf(maxAllowedPassengersCount, 1)

        val passengerItem = context.getString(R.string.num_of_passengers)
        // A count from a deep link takes precedence; without one the counter starts at the
        // minimum, for example 1 when the maximum is 4.
        val initialPassengerCount = deepLinkPassengersCount ?: minAllowedPassengersCount
        val passengerSelection = listOf(
            PassengerOptionSelection(
                id = 0L,
                title = passengerItem,
                subTitle = null,
                minCount = minAllowedPassengersCount,
                maxCount = maxAllowedPassengersCount,
                currentPassengersCount = initialPassengerCount,
                totalPassengerCapacity = maxAllowedPassengersCount
            )
        )

        // With a maximum of 1 or less there is nothing to choose, so callers get an
        // UnsupportedOperationException instead of a selection.
        return if (hasMultiplePassengersSupport) {
            PassengersAndLuggageSelection(
                title = context.getString(R.string.passengers),
                initialPassengerOptionSelections = passengerSelection,
                passengerOptionSelections = passengerSelection,
                initialLuggageOptionSelections = null,
                luggageOptionSelections = null,
                confirmationBtnTitle = context.getString(R.string.done)
            )
        } else {
            throw UnsupportedOperationException("Passenger selection not supported")
        }
    }
}
