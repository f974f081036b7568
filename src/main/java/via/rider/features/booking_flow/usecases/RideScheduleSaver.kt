/*
 * Turns the rider's selection in a BookingScheduleRide into a RideSchedule and saves it to the
 * repository. saveSchedule builds one of three shapes. The first is a "now" departure with no
 * times. The second is a one-time ride at the selected timeslot. The third is a recurring ride,
 * whose type and days come from the delegate's getRecurrenceDetails and whose end date comes from
 * the end-day drawer selection. Every path finds the selected plan and time by index into the
 * plan's lists, so the selection indexes must be in range. A null booking, or missing recurrence
 * details, means nothing is saved and only a warning is logged.
 */
package via.rider.features.booking_flow.usecases

import java.util.Date
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.logging.ViaLogger
import via.rider.repository.RideScheduleRepository

/**
 * Stores the selection of a [BookingScheduleRide] as a [RideSchedule] in the [RideScheduleRepository]
 */
class RideScheduleSaver(
    private val rideScheduleRepository: RideScheduleRepository,
    private val bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
) {

    companion object {
        private val LOGGER = ViaLogger.getLogger(RideScheduleSaver::class.java)
    }

    /**
     * Saves the selected date in the BookingScheduleRide instance to the rideScheduleRepository.
     * @param bookingSchedule The instance of [BookingScheduleRide] where the schedule information is stored.
     */
    fun saveSchedule(bookingSchedule: BookingScheduleRide?) {
        val rideSchedule = when (bookingSchedule) {
            null -> null
            else -> when {
                // This check comes first, so a departure at the "now" slot saves no times or
                // label, only a one-time type with the plan's format type.
                bookingSchedule.isDepartureNow() -> {
                    RideSchedule(
                        null,
                        null,
                        null,
                        null,
                        RecurringType.OT,
                        findSelectedPlan(bookingSchedule).timeslotFormatType,
                        null
                    )
                }

                // One-time ride: the selected time's dateTime fills both time fields, and the
                // label is the time's label function applied to the time itself.
                !bookingSchedule.rideScheduleSelection.isRecurringRideActive -> {
                    RideSchedule(
                        findSelectedTime(bookingSchedule).dateTime,
                        findSelectedTime(bookingSchedule).dateTime,
                        null,
                        findSelectedTime(bookingSchedule).let { time -> time.label(time) },
                        RecurringType.OT,
                        findSelectedPlan(bookingSchedule).timeslotFormatType,
                        null
                    )
                }

                else -> buildRideSchedule(bookingSchedule)
            }
        }

        // This is reached with null both for a null booking and when buildRideSchedule finds no
        // recurrence details; in either case nothing is saved.
        if (rideSchedule == null) {
            LOGGER.warning("BookingScheduleRide is null")
        } else {
            LOGGER.info("save ride schedule to repository: $rideSchedule")
            rideScheduleRepository.save(rideSchedule)
        }
    }

    /**
     * Builds a recurring [RideSchedule] object based on the provided [BookingScheduleRide].
     *
     * @param bookingSchedule The [BookingScheduleRide] object containing the planned schedule.
     * @return A [RideSchedule] object representing the recurring schedule for the ride, or null if there are no
     * recurrence details.
     */
    private fun buildRideSchedule(bookingSchedule: BookingScheduleRide): RideSchedule? {
        // A pair of recurring type and days; null makes this method return null, and then
        // saveSchedule skips the save.
        val recurrence = bookingScheduleRideSelectViewModelDelegate.getRecurrenceDetails(bookingSchedule)
        return recurrence?.let {
            val recurringType = it.first
            val days = it.second

            // This is a non-local return from buildRideSchedule inside let, and it gives the same
            // value that let would.
            return RideSchedule(
                findSelectedTime(bookingSchedule).dateTime,
                findSelectedTime(bookingSchedule).dateTime,
                resolveRecurringEndDate(bookingSchedule),
                findSelectedTime(bookingSchedule).let { time -> time.label(time) },
                recurringType,
                findSelectedPlan(bookingSchedule).timeslotFormatType,
                days
            )
        }
    }

    /**
     * Every other lookup goes through here, so selectedTimeslotMethodIndex decides the format
     * type, the method name and the list of available times used.
     */
    private fun findSelectedPlan(bookingSchedule: BookingScheduleRide): TimeslotMethodPlan {
        return bookingSchedule.rideSchedulePlan.timeslotMethodPlans[bookingSchedule.rideScheduleSelection.selectedTimeslotMethodIndex]
    }

    private fun BookingScheduleRide.isDepartureNow(): Boolean {
        return isDeparture() && findSelectedTime(this).isNow
    }

    private fun BookingScheduleRide.isDeparture(): Boolean {
        val plan = findSelectedPlan(bookingSchedule = this)
        // Only a plan whose method name is exactly "departure" counts, so other methods never save
        // the "now" form, even when the selected time is now.
        return plan.timeslotMethodName == "departure"
    }

    private fun resolveRecurringEndDate(bookingSchedule: BookingScheduleRide): Date? =
        with(bookingSchedule.rideScheduleSelection) {
            // Null means endless. Otherwise the end index must be a valid index into
            // availableRecurringEndDays.
            if (!this.recurringEndDayDrawerSelection.isEndlessRecurring()) {
                // For example, a drawer index of 2 saves the Calendar of
                // availableRecurringEndDays[2] as a Date.
                availableRecurringEndDays[this.recurringEndDayDrawerSelection.index].day.time
            } else {
                null
            }
        }

    private fun findSelectedTime(bookingSchedule: BookingScheduleRide): TimeslotTime {
        return findSelectedPlan(bookingSchedule).availableTimes[bookingSchedule.rideScheduleSelection.selectedTimeslotTimeIndex]
    }

    /**
     * Only an EndlessRecurring whose isEndless() is true counts as endless. Any other RecurringEnd
     * gives false, so an end date is then looked up by index.
     */
    private fun RecurringEnd.isEndlessRecurring() = (this as? RecurringEnd.EndlessRecurring)?.isEndless() ?: false
}
