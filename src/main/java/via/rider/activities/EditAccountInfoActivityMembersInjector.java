/*
 * Dagger members injector that fills two support fields of EditAccountInfoActivity from providers.
 * GetSupportEmailUseCase goes into supportLauncher and SupportEmailSender into supportManager.
 * Each injectMembers call asks each provider once, in that order. The static methods set one field
 * each on a given instance, so they can be called without an injector object.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;

public final class EditAccountInfoActivityMembersInjector implements MembersInjector<EditAccountInfoActivity> {
    private final Provider<GetSupportEmailUseCase> supportServiceProvider;
    private final Provider<SupportEmailSender> supportControllerProvider;

    public EditAccountInfoActivityMembersInjector(Provider<GetSupportEmailUseCase> supportServiceProvider, Provider<SupportEmailSender> supportControllerProvider) {
        this.supportServiceProvider = supportServiceProvider;
        this.supportControllerProvider = supportControllerProvider;
    }

    @Override
    public void injectMembers(EditAccountInfoActivity instance) {
        // get is called on each provider for every injected instance, so any sharing of objects
        // depends on how the providers are bound.
        injectSupportService(instance, supportServiceProvider.get());
        injectSupportController(instance, supportControllerProvider.get());
    }

    public static void injectSupportService(EditAccountInfoActivity instance, GetSupportEmailUseCase supportService) {
        instance.supportLauncher = supportService;
    }

    public static void injectSupportController(EditAccountInfoActivity instance, SupportEmailSender supportController) {
        instance.supportManager = supportController;
    }
}
