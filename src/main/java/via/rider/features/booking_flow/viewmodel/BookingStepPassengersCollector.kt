/*
 * Turns each nullable Result of a passengers-and-luggage selection into a BookingStep for the
 * passengers screen, then forwards that step to the wrapped BookingStep collector.
 */
package via.rider.features.booking_flow.viewmodel

import hinwech.neumunster.R
import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.infra.frontend.error.APIError

internal class BookingStepPassengersCollector<T>(
    private val collector: FlowCollector<BookingStep>,
    private val stepProgress: StepProgress,
    private val viewModel: BookingFlowViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {

        // This cast treats the generic value as a nullable Result for the rest of the method, so
        // the caller must only emit values of that type.
        value as Result<PassengersAndLuggageSelection>?
        val error = value?.exceptionOrNull()
        // A null value means nothing has loaded yet, so a loading step with the passengers header
        // is shown. A success becomes the passengers step, and a failure becomes a failure step.
        val emitValue = if (value == null) BookingStep.LoadingStep(R.string.passengers_header) else if (value.isSuccess) {
            BookingStep.BookingStepPassengers(
                progress = stepProgress,
                passengersSelection = value.getOrThrow()
            )

        } else {
            // The message is the APIError text when it is non-empty. Any other exception, or a
            // blank APIError message, falls back to the app's generic server error string.
            BookingStep.FailureStep(
                progress = stepProgress,
                titleRes = R.string.passengers_header,
                (error as? APIError)?.message?.takeIf { it.isNotEmpty() } ?: viewModel.app.getString(via.rider.infra.R.string.error_server)
            )
        }

        collector.emit(emitValue)
    }
}
