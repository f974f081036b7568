package via.rider.activities.support;

import dagger.b;

import via.rider.features.support.SupportEmailSender;

public final class SupportActionActivityInjector implements b<SupportActionActivity> {
    /**
     * Writes the field directly, so emailSender must stay visible to this package.
     */
    public static void injectSupportActionHandler(SupportActionActivity activity, SupportEmailSender sender) {
        activity.emailSender = sender;
    }
}
