package via.rider.features.passengers_and_luggage.mapper

import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.managers.PlusOneTypesManager

/**
 * Hands the passengers-and-luggage step's choice to the legacy plus-one types, which the
 * proposal and booking requests read.
 */
class PassengersAndLuggageToLegacyMapper {

    fun passengerTypes(selection: PassengersAndLuggageSelection): List<PlusOneType> =
        selection.passengerOptionSelections.map {
            PlusOneType(it.id, it.currentPassengersCount, it.maxCount, it.minCount, it.subTitle, it.title, null, false)
        }

    fun itemTypes(selection: PassengersAndLuggageSelection): List<PlusOneType>? =
        selection.luggageOptionSelections?.map {
            PlusOneType(it.id, it.currentLuggageCount, it.maxCount, it.minCount, it.subTitle, it.title, null, true)
        }

    fun saveTo(selection: PassengersAndLuggageSelection, plusOneTypesManager: PlusOneTypesManager) {
        plusOneTypesManager.updatePlusOneTypes(passengerTypes(selection), itemTypes(selection))
    }
}
