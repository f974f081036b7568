/*
 * Member injector for SupportActionActivity. Each injectMembers call takes one SupportEmailSender
 * from the provider and stores it in the activity's emailSender field through the static helper,
 * which callers can also use directly.
 */
package via.rider.activities.support;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.support.SupportEmailSender;

public final class SupportActionActivityInjector implements MembersInjector<SupportActionActivity> {
    private final Provider<SupportEmailSender> senderProvider;

    public SupportActionActivityInjector(Provider<SupportEmailSender> senderProvider) {
        this.senderProvider = senderProvider;
    }

    @Override
    public void injectMembers(SupportActionActivity instance) {
        injectSupportActionHandler(instance, senderProvider.get());
    }

    public static void injectSupportActionHandler(SupportActionActivity activity, SupportEmailSender sender) {
        activity.emailSender = sender;
    }
}
