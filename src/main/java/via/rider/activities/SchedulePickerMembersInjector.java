package via.rider.activities;

import dagger.b;

import via.rider.features.editride.EditRideRepository;

public final class SchedulePickerMembersInjector implements b<SchedulePickerActivity> {

    public static void injectEditRideManager(SchedulePickerActivity schedulePickerActivity, EditRideRepository editRideManager) {
        schedulePickerActivity.editRideController = editRideManager;
    }

}
