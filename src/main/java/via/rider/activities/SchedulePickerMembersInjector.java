/*
 * Dagger members injector that places an EditRideRepository, taken from its provider, into
 * SchedulePickerActivity's editRideController field.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.editride.EditRideRepository;

public final class SchedulePickerMembersInjector implements MembersInjector<SchedulePickerActivity> {
    private final Provider<EditRideRepository> editRideManagerProvider;

    public SchedulePickerMembersInjector(Provider<EditRideRepository> editRideManagerProvider) {
        this.editRideManagerProvider = editRideManagerProvider;
    }

    @Override
    public void injectMembers(SchedulePickerActivity instance) {
        injectEditRideManager(instance, editRideManagerProvider.get());
    }

    /**
     * Static, so the field can be set on an activity without building an injector.
     */
    public static void injectEditRideManager(SchedulePickerActivity schedulePickerActivity, EditRideRepository editRideManager) {
        schedulePickerActivity.editRideController = editRideManager;
    }

}
