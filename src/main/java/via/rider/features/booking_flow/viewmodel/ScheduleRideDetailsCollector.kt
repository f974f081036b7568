/*
 * Turns each schedule-ride result into exactly one BookingStep for the downstream collector. A
 * null value becomes a loading step, a success becomes the schedule-ride step, and a failure
 * becomes a failure step with the same progress.
 */
package via.rider.features.booking_flow.viewmodel

import hinwech.neumunster.R
import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.infra.frontend.error.APIError

class ScheduleRideDetailsCollector(
    private val collector: FlowCollector<BookingStep>,
    private val stepProgress: StepProgress,
    private val viewModel: BookingFlowViewModel
) : FlowCollector<Result<BookingScheduleRide>?> {
    override suspend fun emit(value: Result<BookingScheduleRide>?) {
        // Only an APIError's message can be shown; any other exception type gives null here, so
        // the generic server error string is used instead.
        val exception = value?.exceptionOrNull() as? APIError
        collector.emit(
            when {
                // Checked first so the later branches can read value as non-null.
                value == null -> BookingStep.LoadingStep(R.string.scheduler_header)
                // getOrThrow cannot throw here because isSuccess was just checked.
                value.isSuccess -> BookingStep.BookingStepScheduleRide(
                    progress = stepProgress,
                    bookingScheduleRide = value.getOrThrow()
                )
                else -> BookingStep.FailureStep(
                    progress = stepProgress,
                    titleRes = R.string.scheduler_header,
                    errorMessage = if (exception?.message.isNullOrEmpty().not())
                        exception?.message!!
                    else
                        viewModel.app.getString(via.rider.infra.R.string.error_server)
                )
            }
        )
    }
}
