package via.rider.components.timepicker;

/** Listed on the view component; no view injects through it yet. */
public interface TimePickerInjector {
}
