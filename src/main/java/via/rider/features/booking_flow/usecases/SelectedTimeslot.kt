package via.rider.features.booking_flow.usecases

import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan

/**
 * The time picked in the selected plan, or null when the indexes point nowhere.
 */
fun BookingScheduleRide.getSelectedTimeslot(): TimeslotTime? =
    rideSchedulePlan.timeslotMethodPlans.getOrNull(rideScheduleSelection.selectedTimeslotMethodIndex)
        ?.availableTimes?.getOrNull(rideScheduleSelection.selectedTimeslotTimeIndex)

@JvmName("selectedTimeslotOf")
fun getSelectedTimeslot(bookingScheduleRide: BookingScheduleRide): TimeslotTime? = bookingScheduleRide.getSelectedTimeslot()

fun selectedTimeslot(bookingScheduleRide: BookingScheduleRide): TimeslotTime? = bookingScheduleRide.getSelectedTimeslot()

/** The plan (departure/arrival method) the rider is on. */
fun BookingScheduleRide.getSelectedPlanOption(): TimeslotMethodPlan =
    rideSchedulePlan.timeslotMethodPlans[rideScheduleSelection.selectedTimeslotMethodIndex]
