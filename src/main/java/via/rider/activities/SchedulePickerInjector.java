/*
 * Declares one method that injects dependencies into a SchedulePickerActivity.
 */
package via.rider.activities;

public interface SchedulePickerInjector {
    void injectSchedulePicker(SchedulePickerActivity schedulePickerActivity);
}
