package via.rider.features.booking_flow.usecases

import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.repository.PreschedulingTimeslotsRepository

/** Keeps the timeslot method (departure/arrival) of the chosen plan where the legacy requests read it. */
class SaveSelectedTimeslotMethodUseCase(
    private val preschedulingTimeslotsRepository: PreschedulingTimeslotsRepository,
) {
    operator fun invoke(bookingScheduleRide: BookingScheduleRide) {
        preschedulingTimeslotsRepository.setSelectedTimeslotMethod(bookingScheduleRide.getSelectedPlanOption().timeslotMethodName)
    }
}
