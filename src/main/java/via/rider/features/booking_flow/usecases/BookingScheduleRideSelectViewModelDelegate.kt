/*
 * Contract for the schedule step's state holder: a state flow of a Result-wrapped schedule, plus
 * setters driven by the step's pickers and recurrence controls. The default methods are thin
 * aliases that either read the current success value or forward to loadScheduleRideDetails and
 * resetToInitialSelectionState. Implementers therefore only supply the abstract members.
 */
package via.rider.features.booking_flow.usecases

import java.util.Date
import kotlinx.coroutines.flow.StateFlow
import via.rider.components.timepicker.timeslots.DayOfWeek
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.deeplinks.repository.DeeplinkTime
import via.rider.frontend.entity.ride.recurring.RecurringType

/**
 * Holds the schedule step's state: null while nothing is loaded, a failure when loading failed.
 */
interface BookingScheduleRideSelectViewModelDelegate {
    fun getScheduleState(): StateFlow<Result<BookingScheduleRide>?>
    suspend fun loadScheduleRideDetails(stepMetaData: ScheduleRideStepMetadata, deeplinkTime: DeeplinkTime?, onCompleted: suspend () -> Unit)
    fun setScheduleSelection(rideSchedule: BookingScheduleRide)
    fun saveCurrentSelection()
    fun resetToInitialSelectionState()
    fun clearSelection()
    suspend fun setSelectedTime(timeslotIndex: Int)
    suspend fun setTimePickerSelection(timeIndex: Int)
    suspend fun setSelectedDate(dayIndex: Int, isScrollInProgress: Boolean)
    suspend fun setSelectedTimeForAccessibility(selection: Date)
    fun setEndDaySelection(endDayIndex: Int)
    fun setEndDayFromAccessibility(selection: Date)
    fun changeRecurringInterval(selectedRecurringOptionIndex: Int)
    fun toggleRecurringDay(day: RecurringDay)
    fun toggleRecurringRide()
    fun toggleRepeatDay()
    fun getRecurrenceDetails(bookingScheduleRide: BookingScheduleRide): Pair<RecurringType, List<DayOfWeek>>?
    fun hasDeeplinkSchedule(): Boolean
    fun trackScheduleSelection()

    /**
     * Failure and not-loaded both give null here, and so do the aliases below that call this
     * method.
     */
    fun currentScheduleRide(): BookingScheduleRide? = getScheduleState().value?.getOrNull()

    val bookingScheduleRide: BookingScheduleRide?
        get() = currentScheduleRide()

    fun currentSchedule(): BookingScheduleRide? = currentScheduleRide()

    fun getSelectedTimeZonedSchedule(): BookingScheduleRide? = currentScheduleRide()

    /**
     * Also null when the selection indexes point outside the plans or their times, since
     * getSelectedTimeslot uses getOrNull.
     */
    fun currentScheduledTime(): Date? = currentScheduleRide()?.getSelectedTimeslot()?.dateTime

    fun isScheduleFromDeeplink(): Boolean = hasDeeplinkSchedule()

    fun reset() = resetToInitialSelectionState()

    /**
     * Both loaders pass an empty completion callback, so nothing extra runs after
     * loadScheduleRideDetails returns.
     */
    suspend fun initStep(step: BookingFlowStep.ScheduleRide, deeplinkTime: DeeplinkTime?) =
        loadScheduleRideDetails(step.step, deeplinkTime) {}

    suspend fun processScheduleRide(step: ScheduleRideStepMetadata, bookingTime: DeeplinkTime) =
        loadScheduleRideDetails(step, bookingTime) {}

    /**
     * Keeps the selection as the one to return to, and reports it.
     */
    fun commitSelection() {
        // The selection is saved as the reset point before it is reported.
        saveCurrentSelection()
        trackScheduleSelection()
    }
}
