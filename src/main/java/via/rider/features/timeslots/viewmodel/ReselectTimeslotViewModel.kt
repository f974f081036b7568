/*
 * A view model that stores the timeslot picked in the reselect drawer. The schedule goes to the
 * ride schedule saver, and the same object goes to the use case that saves the selected timeslot
 * method.
 */
package via.rider.features.timeslots.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.usecases.RideScheduleSaver
import via.rider.features.booking_flow.usecases.SaveSelectedTimeslotMethodUseCase

/** Keeps the timeslot picked in the reselect drawer where the proposal request reads the schedule. */
@HiltViewModel
class ReselectTimeslotViewModel @Inject constructor(
    private val rideScheduleSaver: RideScheduleSaver,
    private val saveSelectedTimeslotMethodUseCase: SaveSelectedTimeslotMethodUseCase,
) : ViewModel() {

    fun onTimeslotSelected(bookingScheduleRide: BookingScheduleRide?) {
        // When the pick is null, nothing is saved and neither store changes.
        bookingScheduleRide ?: return
        rideScheduleSaver.saveSchedule(bookingScheduleRide)
        saveSelectedTimeslotMethodUseCase(bookingScheduleRide)
    }
}
