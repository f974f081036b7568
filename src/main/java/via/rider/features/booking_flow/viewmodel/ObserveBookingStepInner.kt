package via.rider.features.booking_flow.viewmodel

import kotlinx.coroutines.flow.Flow
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingFlowStep
import via.rider.features.deeplinks.repository.DeeplinkTime

/**
 * The step stream for one result of the city's booking steps: the loading step while the steps are
 * not known yet (null), one failure step when loading them failed, otherwise the steps are
 * initialised and then shown by index.
 */
internal suspend fun observeBookingStepInner(
    viewModel: BookingFlowViewModel,
    steps: Result<List<BookingFlowStep>>?,
    bookingFlowEntrypoint: BookingFlowEntrypoint,
    deeplinkTime: DeeplinkTime?,
): Flow<BookingStep> {
    if (steps == null) {
        return viewModel.bridgeObserveLoadingStep()
    }
    val bookingSteps = steps.getOrElse { error ->
        // Only exceptions become a failure step; other throwables keep propagating.
        return viewModel.bridgeObserveStepsFailure(error as? Exception ?: throw error)
    }
    viewModel.bridgeLoadStepsInitialState(bookingSteps, bookingFlowEntrypoint, deeplinkTime)
    return viewModel.bridgeObserveBookingStepsByStepIndex(bookingSteps, bookingFlowEntrypoint)
}
