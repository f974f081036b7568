package via.rider.features.proposal.mapper

import via.rider.features.extra_passengers.state.ExtraPassengerState
import via.rider.features.extra_passengers.state.ExtraPassengersUnavailableState
import via.rider.features.extra_passengers.state.MultiPassengerState
import via.rider.features.extra_passengers.state.PlusOnePassengerState
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.proposal.model.ProposalPassenger
import via.rider.repository.LocalFeatureToggleRepository

/**
 * Converts a [PassengersAndLuggageSelection] into a typed [ProposalPassenger] state for the UI.
 * Also resolves [ExtraPassengerState] based on feature-toggle configuration.
 */
class PassengerStateMapper(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
) {
    /**
     * Resolves [ExtraPassengerState] from current feature-toggle values.
     */
    private fun resolveExtraPassengerState(): ExtraPassengerState = when {
        // The plus-one toggle wins even when the allowed passenger count is greater than 1.
        localFeatureToggleRepository.isPlusOneTypesEnabled -> PlusOnePassengerState
        // A maximum of 1 or less means the rider cannot add passengers.
        localFeatureToggleRepository.maxAllowedPassengersCount > 1 -> MultiPassengerState
        else -> ExtraPassengersUnavailableState
    }

    /**
     * Builds a [ProposalPassenger] value object for the card layer.
     * [passengersAndLuggageSelection] takes precedence over [passengerCount].
     */
    fun buildProposalPassenger(
        passengersAndLuggageSelection: PassengersAndLuggageSelection?,
        passengerCount: Int?,
    ): ProposalPassenger {
        // Zero, negative and null counts fall through to the next source. For example, selection 0
        // and count 3 give 3, and both null give 1, so the count is never below 1.
        val effectiveCount = passengersAndLuggageSelection?.totalPassengerCount
            ?.takeIf { it > 0 }
            ?: passengerCount?.takeIf { it > 0 }
            ?: 1
        return ProposalPassenger(
            passengerCount = effectiveCount,
            passengerActionState = resolveExtraPassengerState(),
            isSelected = passengersAndLuggageSelection?.hasChanges == true
        )
    }
}
