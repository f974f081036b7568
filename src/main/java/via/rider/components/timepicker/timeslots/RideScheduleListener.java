package via.rider.components.timepicker.timeslots;

/** A schedule listener that only follows the chosen schedule. */
public interface RideScheduleListener extends ScheduleChangeListener {
}
