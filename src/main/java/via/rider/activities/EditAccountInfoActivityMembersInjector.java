package via.rider.activities;

import dagger.b;

import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;

/**
 * Each setter assigns a field of the activity directly from another class, so those fields must
 * stay visible within this package.
 */
public final class EditAccountInfoActivityMembersInjector implements b<EditAccountInfoActivity> {
    public static void injectSupportService(EditAccountInfoActivity instance, GetSupportEmailUseCase supportService) {
        instance.supportLauncher = supportService;
    }

    public static void injectSupportController(EditAccountInfoActivity instance, SupportEmailSender supportController) {
        instance.supportManager = supportController;
    }
}
