/*
 * Immutable UI state for a proposal's passenger count, extra-passenger action state and selection.
 */
package via.rider.features.proposal.model

import via.rider.features.extra_passengers.state.ExtraPassengerState

data class ProposalPassengerModel(
    val passengerCount: Int,
    val passengerActionState: ExtraPassengerState,
    val isSelected: Boolean,
)
