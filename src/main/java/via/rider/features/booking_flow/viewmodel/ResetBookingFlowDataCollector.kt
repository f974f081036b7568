/*
 * Clears the booking flow's per-ride state on every emission, ignoring the emitted pair itself.
 */
package via.rider.features.booking_flow.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.subservices.models.SubServiceModel

internal class ResetBookingFlowDataCollector(
    private val viewModel: BookingFlowViewModel
) : FlowCollector<Pair<Unit, SubServiceModel>> {
    override suspend fun emit(value: Pair<Unit, SubServiceModel>) {
        BookingFlowViewModel.logger.info("Resetting booking flow data")

        viewModel.rideDetailsSelectDelegate.reset()
        // Passengers are restored from cache instead of being reset like the other two delegates.
        viewModel.passengerSelectDelegate.restoreStateFromCache()
        viewModel.scheduleRideDelegate.reset()
    }
}
