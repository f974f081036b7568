package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/**
 * The day wheel as the time wheel sees it: when the times scroll past midnight the day follows the schedule
 * back or forward, and a new day or a touch on the times refreshes the day labels.
 */
public interface DayChangeListener {
    void onDayChanged();

    void advanceToScheduledDay(@Nullable RideSchedule schedule);

    void retreatToScheduledDay(@Nullable RideSchedule schedule);

    default void onPreviousDay(@Nullable RideSchedule schedule) {
        retreatToScheduledDay(schedule);
    }

    default void onNextDay(@Nullable RideSchedule schedule) {
        advanceToScheduledDay(schedule);
    }

    default void onTouchStarted() {
        onDayChanged();
    }
}
