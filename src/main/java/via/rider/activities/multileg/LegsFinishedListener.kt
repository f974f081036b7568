package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that finishes the ride on each update
 * while the multi-leg trip reports its legs as finished.
 */
class LegsFinishedListener(
    private val viewModel: TripDetailsViewModel
) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        // The emitted value is ignored. The repository flag decides, and null counts as not
        // finished.
        if (viewModel.multiLegRepository.multiLegFinished().value != true) return
        else viewModel.onRideFinishedDelegate()
    }
}
