/*
 * Turns one state value of a step into a single BookingStep by running that step's collector
 * against a capturing FlowCollector. This lets view-model code get the step directly instead of
 * collecting a flow.
 */
package via.rider.features.booking_flow.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection

/** The step one state of a step turns into (loading, content or failure), as its collector builds it. */
private suspend fun stepOf(emitInto: suspend (FlowCollector<BookingStep>) -> Unit): BookingStep {
    // Keeps the last value emitted, so a collector emitting twice yields the second; if it emits
    // nothing, checkNotNull throws IllegalStateException.
    var step: BookingStep? = null
    emitInto(FlowCollector { step = it })
    return checkNotNull(step)
}

internal suspend fun BookingFlowViewModel.bookingStepRideDetailsFor(
    state: Result<BookingRideDetails>?,
    stepProgress: StepProgress,
): BookingStep = stepOf { BookingStepRideDetailsCollector<Result<BookingRideDetails>?>(it, stepProgress, this).emit(state) }

internal suspend fun BookingFlowViewModel.passengersDetailsStep(
    state: Result<PassengersAndLuggageSelection>?,
    stepProgress: StepProgress,
): BookingStep = stepOf { BookingStepPassengersCollector<Result<PassengersAndLuggageSelection>?>(it, stepProgress, this).emit(state) }

internal suspend fun BookingFlowViewModel.scheduleRideStepFor(
    state: Result<BookingScheduleRide>?,
    stepProgress: StepProgress,
): BookingStep = stepOf { ScheduleRideDetailsCollector(it, stepProgress, this).emit(state) }
