/*
 * Maps nullable Results of ride details onto BookingStep values for the details screen. Each
 * mapped step goes to the wrapped collector, with the same shared step progress attached to the
 * content and failure steps.
 */
package via.rider.features.booking_flow.viewmodel

import hinwech.neumunster.R
import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.entities.StepProgress
import via.rider.infra.frontend.error.APIError

internal class BookingStepRideDetailsCollector<T>(
    private val collector: FlowCollector<BookingStep>,
    private val stepProgress: StepProgress,
    private val viewModel: BookingFlowViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {

        // Casting the generic value to a nullable Result lets the branches below read its success
        // or failure.
        value as Result<BookingRideDetails>?
        val error = value?.exceptionOrNull()
        // A null value shows a loading step titled with the details header before any Result
        // exists.
        val emitValue = if (value == null) BookingStep.LoadingStep(R.string.details_header) else if (value.isSuccess) {
            BookingStep.BookingStepRideDetails(
                progress = stepProgress,
                rideDetails = value.getOrThrow()
            )

        } else {
            // Non-APIError failures, and APIErrors with an empty message, show the generic server
            // error string.
            BookingStep.FailureStep(
                progress = stepProgress,
                titleRes = R.string.details_header,
                (error as? APIError)?.message?.takeIf { it.isNotEmpty() } ?: viewModel.app.getString(via.rider.infra.R.string.error_server)
            )
        }

        collector.emit(emitValue)
    }
}
