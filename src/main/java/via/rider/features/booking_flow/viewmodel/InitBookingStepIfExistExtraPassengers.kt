/*
 * Logs the step, requires it to be ExtraPassengers because the cast throws otherwise, then
 * refreshes the passenger defaults.
 */
package via.rider.features.booking_flow.viewmodel

import via.rider.features.booking_flow.usecases.BookingFlowStep

internal suspend fun BookingFlowViewModel.initBookingStepIfExistExtraPassengers(step : BookingFlowStep){
    BookingFlowViewModel.logger.debug("loading booking step $step")
    step as BookingFlowStep.ExtraPassengers
    refreshPassengerDefaultsUseCase()
}
