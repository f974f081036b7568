/*
 * Builds the stream of booking steps for one start request and emits all of it into the receiving
 * collector. A null item yields a single failure step with default progress. Otherwise the view
 * model's delegates are prepared, the session is initialized, and the city's step list is loaded.
 * Each list that arrives is observed through observeBookingStepInner.
 */
package via.rider.features.booking_flow.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.infra.R

internal suspend fun FlowCollector<BookingStep>.emitBookingStep(
    viewModel: BookingFlowViewModel,
    item: InitBookingFlowItem?
) {
    val stepsFlow = if (item == null) {
            flowOf(
                BookingStep.FailureStep(
                    progress = BookingStepFactory.defaultStepProgress(),
                    titleRes = R.string.app_name,
                    errorMessage = viewModel.app.getString(R.string.error_server)
                )
            )
        } else {
            // The delegates are reset and passenger state is restored before loading, so the new
            // flow does not start from selections left by an earlier one.
            viewModel.scheduleRideDelegate.reset()
            viewModel.rideDetailsSelectDelegate.reset()
            viewModel.passengerSelectDelegate.restoreStateFromCache()


            val entrypoint = (item.bookingFlowEntrypoint)
            val deeplinkTime = viewModel.deeplinkRepository.getDeeplinkTime()

            viewModel.bridgeInitializeBookingFlowSession(entrypoint, item.requestedBookingStepType, deeplinkTime)

            viewModel.bookingFlowUseCase.loadCityBookingSteps(entrypoint, item.requestedBookingStepType, deeplinkTime)
                .flatMapLatest { steps ->

                        observeBookingStepInner(viewModel, steps, entrypoint, deeplinkTime)
                }

        }
    // This call suspends until stepsFlow completes or the calling coroutine is cancelled.
    emitAll(stepsFlow)
}
