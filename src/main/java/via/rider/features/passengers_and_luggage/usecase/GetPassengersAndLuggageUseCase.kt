/*
 * Produces the passenger and luggage selection shown to the rider. When the per-type feature
 * toggle is off it delegates to the default use case. Otherwise it asks the server for options,
 * scoped to the current ride when heartbeat data exists and to the requested subservice, and maps
 * the returned passenger and luggage types into selection models. The same mapped lists are used
 * for both the initial and the current selections.
 */
package via.rider.features.passengers_and_luggage.usecase

import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageOptions
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageOptionsRequest
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.repository.LocalFeatureToggleRepository

class GetPassengersAndLuggageUseCase(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val getDefaultPassengersAndLuggageUseCase: DefaultPassengersAndLuggageUseCase,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val passengersAndLuggageApi: PassengersAndLuggageApi
) {
    private suspend fun fetchOptions(rideSubservice: String?): PassengersAndLuggageOptions {
        // The ride id is only sent when heartbeat info is available
        val rideId = if (heartbeatInfoRepository.getHeartbeatInfo() == HeartbeatInfo.empty) {
            null
        } else {
            heartbeatInfoRepository.getHeartbeatInfo().rideId
        }
        return passengersAndLuggageApi.getPassengersAndLuggageOptions(
            request = PassengersAndLuggageOptionsRequest(
                rideId = rideId,
                rideSubservices = rideSubservice?.let { listOf(it) }
            )
        )
    }

    private fun List<PlusOneType>.toPassengerTypeItems(
        maxTotalCapacity: Int
    ): List<LuggageOptionSelection>? {
        // Remaining capacity is computed once for the whole group and shared by every item: with a
        // capacity of 4 and current counts of 1 and 2, each item gets 1.
        val currentPassengers = sumOf { it.currentPassengersCount }
        val remainingCapacity = maxTotalCapacity - currentPassengers

        return map { plustType ->
            with(plustType) {
                LuggageOptionSelection(
                    id,
                    title,
                    subtitle,
                    minPassengersCount.toInt(),
                    maxPassengersCount.toInt(),
                    currentPassengersCount,
                    remainingCapacity
                )
            }
        }.ifEmpty { null }
    }

    private fun List<PlusOneType>.toPassengerTypeOptions(
        maxTotalCapacity: Int
    ): List<PassengerOptionSelection> {
        val currentPassengers = sumOf { it.currentPassengersCount }
        val remainingCapacity = maxTotalCapacity - currentPassengers

        return map { plustType ->
            with(plustType) {
                PassengerOptionSelection(
                    id,
                    title,
                    subtitle,
                    minPassengersCount.toInt(),
                    maxPassengersCount.toInt(),
                    currentPassengersCount,
                    remainingCapacity
                )
            }
        }
    }

    suspend fun execute(
        rideSubservice: String?,
        isDefaultInitialValue: Boolean
    ): PassengersAndLuggageSelection {
        // The toggle check comes before any network call. With the toggle off no request is made,
        // and the result comes entirely from local settings, including the exception the default
        // use case throws when at most one passenger is allowed.
        if (!localFeatureToggleRepository.isPlusOneTypesEnabled()) {
            return getDefaultPassengersAndLuggageUseCase.createDefaultState()
        }

        val options = fetchOptions(rideSubservice)
        // Passenger and luggage items are bounded by separate capacities from the response, so
        // filling passenger seats does not reduce the remaining luggage capacity.
        val passengerItems = options.passengerTypes.toPassengerTypeOptions(options.maxPassengersCapacity)
        val luggageItems = options.luggageTypes.toPassengerTypeItems(options.maxLuggageCapacity)

        return PassengersAndLuggageSelection(
            title = options.title,
            initialPassengerOptionSelections = passengerItems,
            passengerOptionSelections = passengerItems,
            initialLuggageOptionSelections = luggageItems,
            luggageOptionSelections = luggageItems,
            confirmationBtnTitle = options.doneButtonText,
            isDefaultInitialValue = isDefaultInitialValue
        )
    }
}
