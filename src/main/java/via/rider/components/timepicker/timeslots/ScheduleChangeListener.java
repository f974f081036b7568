package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/** Told the ride schedule the pickers now show (null when none is chosen), and when a change is on its way. */
public interface ScheduleChangeListener {
    void onScheduleChanged(@Nullable RideSchedule rideSchedule);

    /** The wheels are moving to a new schedule; onScheduleChanged follows. Listeners that care override it. */
    default void onExpectedScheduleChanged() {
    }
}
