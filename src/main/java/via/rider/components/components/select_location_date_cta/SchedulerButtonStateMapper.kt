/*
 * Chooses the scheduler button state from the schedule selection, the hybrid prebooking flag and
 * the timing intent. resolve tries its cases in a fixed order, and the private checks read the
 * selected timeslot and the prescheduling repository's booking types. When no case fits, it
 * throws.
 */
package via.rider.components.components.select_location_date_cta

import android.content.res.Resources
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.repository.BookingTimingIntent
import via.rider.features.booking_flow.usecases.getSelectedTimeslot
import via.rider.repository.PreschedulingTimeslotsRepository

class SchedulerButtonStateMapper(
    private val resources: Resources,
    private val preschedulingRepository: PreschedulingTimeslotsRepository,
) {
    private fun hasScheduleBookingType(): Boolean =
        preschedulingRepository.containsScheduleBookingType()

    private fun hasImmediateBooking(): Boolean =
        preschedulingRepository.containsTodayNowBookingType() ||
            preschedulingRepository.containsImmediateBookingType()

    /**
     * A null selected timeslot makes the !! throw, so callers must first confirm that a dated
     * timeslot exists.
     */
    private fun toScheduledState(bookingScheduleRide: BookingScheduleRide): SchedulerButtonState.ScheduledState =
        SchedulerButtonState.ScheduledState(getSelectedTimeslot(bookingScheduleRide)!!.dateTime)

    private fun isMissingScheduleTime(bookingScheduleRide: BookingScheduleRide?): Boolean =
        bookingScheduleRide?.rideScheduleSelection == null

    private fun hasScheduledDate(bookingScheduleRide: BookingScheduleRide?): Boolean =
        bookingScheduleRide != null && getSelectedTimeslot(bookingScheduleRide)?.dateTime != null

    private fun hasValidSchedule(bookingScheduleRide: BookingScheduleRide?): Boolean =
        bookingScheduleRide != null && getSelectedTimeslot(bookingScheduleRide)?.isNow == true

    /**
     * DepartNow applies only when immediate booking is offered and there is either no schedule
     * selection or a timeslot marked now. For example, DepartNow with an isNow timeslot gives
     * DepartNowState.
     */
    private fun isDepartNowEligible(
        bookingScheduleRide: BookingScheduleRide?,
        timingIntent: BookingTimingIntent,
    ): Boolean =
        timingIntent == BookingTimingIntent.DepartNow &&
            hasImmediateBooking() &&
            (
                isMissingScheduleTime(bookingScheduleRide) ||
                    hasValidSchedule(bookingScheduleRide)
            )

    private fun throwInvalidBookingType(): Nothing {
        // If the repository returns no booking types, the message shows the text null.
        val bookingTypes = preschedulingRepository.getBookingTypes()?.joinToString() ?: "null"
        throw IllegalStateException(
            "Invalid booking type for prescheduling: $bookingTypes",
        )
    }

    fun resolve(
        bookingScheduleRide: BookingScheduleRide?,
        isImprovedHybridPrebookingAvailable: Boolean,
        timingIntent: BookingTimingIntent,
    ): SchedulerButtonState =
        when {
            // The hybrid flag takes precedence over every other case, so a selected timeslot is
            // ignored while it is true.
            isImprovedHybridPrebookingAvailable -> SchedulerButtonState.DepartLaterOption

            isDepartNowEligible(bookingScheduleRide, timingIntent) -> SchedulerButtonState.DepartNowState

            // hasScheduledDate has just confirmed a non-null ride whose selected timeslot has a
            // date.
            hasScheduledDate(bookingScheduleRide) -> toScheduledState(bookingScheduleRide!!)

            // A schedule booking type without a chosen date gives UnknownState. Without that type
            // as well, resolve throws.
            hasScheduleBookingType() -> SchedulerButtonState.UnknownState

            else -> throwInvalidBookingType()
        }
}
