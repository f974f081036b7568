package via.rider.features.booking_flow.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.rider.features.booking_flow.entities.BookingStep
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint

/**
 * A single requested step was completed (its state already migrated): its entrypoint is reported
 * to the booking-flow-completed collectors first, then the completion content is shown.
 */
internal fun singleStepCompleteFlow(
    viewModel: BookingFlowViewModel,
    bookingFlowEntrypoint: BookingFlowEntrypoint,
): Flow<BookingStep> = flow {
    viewModel.bridgeEmitEntrypoint(bookingFlowEntrypoint)
    emit(BookingStep.SingleStepCompleteContent(bookingFlowEntrypoint))
}
