/*
 * Carries a proposal id and its optional supplier; the typealiases give existing types a second
 * spelling.
 */
package via.rider.features.price_breakdown

import via.rider.frontend.entity.ride.RideSupplier

/** The proposal whose price breakdown is shown. */
data class PriceBreakdownArgs(
    val proposalId: Long,
    val rideSupplier: RideSupplier?,
) {
    /**
     * The same value as rideSupplier under another name.
     */
    val supplier: RideSupplier?
        get() = rideSupplier
}

typealias SelectedProposal = PriceBreakdownArgs
typealias PriceBreakdownUiModel = PriceBreakDownUIModel
typealias PriceItemUiModel = PriceItemUIModel
