package via.rider.features.booking_flow.usecases

import via.rider.features.booking_flow.entities.BookingScheduleRide

/**
 * The time picked in the selected plan, or null when the indexes point nowhere.
 */
fun BookingScheduleRide.getSelectedTimeslot(): TimeslotTime? =
    rideSchedulePlan.timeslotMethodPlans.getOrNull(rideScheduleSelection.selectedTimeslotMethodIndex)
        ?.availableTimes?.getOrNull(rideScheduleSelection.selectedTimeslotTimeIndex)

fun getSelectedTimeslot(bookingScheduleRide: BookingScheduleRide): TimeslotTime? = bookingScheduleRide.getSelectedTimeslot()

fun selectedTimeslot(bookingScheduleRide: BookingScheduleRide): TimeslotTime? = bookingScheduleRide.getSelectedTimeslot()
