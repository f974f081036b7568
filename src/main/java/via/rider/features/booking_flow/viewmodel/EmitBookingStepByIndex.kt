/*
 * Selects the BookingStep flow for the step at one position in the step list and emits it into the
 * receiving collector. Most step types delegate to a bridge observer on the view model. The
 * single-step-complete case first passes the current ride-details, schedule and passenger states
 * to the migration use case. It then switches to singleStepCompleteFlow.
 */
package via.rider.features.booking_flow.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingFlowStep
import via.rider.infra.R

internal suspend fun FlowCollector<BookingStep>.emitBookingStepByIndex(
    viewModel: BookingFlowViewModel,
    bookingSteps: List<BookingFlowStep>,
    bookingFlowEntrypoint: BookingFlowEntrypoint,
    index: Int
) {

        // Progress is built from the index and the last valid index. For example, index 1 of three
        // steps gives StepProgress(1, 2), and an empty list gives -1 as the second value.
        val stepProgress = StepProgress(index, bookingSteps.size - 1)
        // getOrNull turns an index outside the list into null, which leads to the failure step
        // below.
        val objectAtIndex = bookingSteps.getOrNull(index)
        val bookingFlow = when (objectAtIndex) {

            BookingFlowStep.Details -> {
                viewModel.bridgeObserveRideDetailsStep(stepProgress)
            }

            BookingFlowStep.ExtraPassengers -> {
                viewModel.bridgeObservePassengersDetails(stepProgress)
            }

            is BookingFlowStep.ScheduleRide -> {
                viewModel.bridgeObserveScheduleRideDetails(stepProgress)
            }

            BookingFlowStep.RequestProposal -> {
                // The proposal search step is the only branch here whose flow is built without the
                // step progress.
                viewModel.bridgeObserveProposalSearchContent()
            }

            is BookingFlowStep.SingleStepComplete -> {
                // Only successful current values reach the migration. A null state or a failed
                // Result is passed as null.
                val rideDetailsState = viewModel.bookingStepsState.value?.getOrNull()
                val scheduleRideState = viewModel.scheduleRideState.value?.getOrNull()
                val passengersState = viewModel.passengerDetailsState.value?.getOrNull()
                viewModel.bookingFlowMigrationUseCase.migrate(
                    rideDetailsState,
                    scheduleRideState,
                    passengersState
                )

                // This single value only triggers the switch. What reaches the collector is the
                // output of singleStepCompleteFlow.
                flowOf(BookingStep.SingleStepCompleteContent(bookingFlowEntrypoint))
                    .flatMapLatest {
                        singleStepCompleteFlow(viewModel, bookingFlowEntrypoint)
                    }
            }

            null -> {
                flowOf(
                    BookingStep.FailureStep(
                        progress = stepProgress,
                        titleRes = R.string.app_name,
                        errorMessage = viewModel.app.getString(R.string.error_server)
                    )
                )
            }
        }

    emitAll(bookingFlow)

}
