/*
 * Lists the booking flow's steps as a sealed hierarchy; two of them carry data: schedule metadata
 * or a single-step entry point.
 */
package via.rider.features.booking_flow.usecases

sealed class BookingFlowStep {
    data object Details : BookingFlowStep()
    data object ExtraPassengers : BookingFlowStep()
    data object RequestProposal : BookingFlowStep()
    data class ScheduleRide(val step: ScheduleRideStepMetadata) : BookingFlowStep()
    data class SingleStepComplete(val singleStepEntryPoint: BookingFlowEntrypoint) : BookingFlowStep()
}
