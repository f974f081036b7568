package via.rider.features.support.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.ViaRiderApplication;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.LogArchiver;
import via.rider.features.support.SupportEmailSender;

/**
 * Object-graph factory for SupportEmailSender; it keeps no state between calls.
 */
public final class SupportEmailFactory implements Factory<SupportEmailSender> {
    public static SupportEmailSender provideSupportEmailSender(SupportModule supportModule,
                                                               Activity activity,
                                                               ViaRiderApplication application,
                                                               GetSupportEmailUseCase getSupportEmailUseCase,
                                                               LogArchiver logArchiver,
                                                               IsUserAuthenticatedUseCase authSession,
                                                               GetUserIdUseCase userIdentityProvider) {
        // The module method builds the sender from these arguments in this order. A null result
        // fails here with a NullPointerException instead of reaching a consumer.
        return Preconditions.checkNotNullFromProvides(supportModule.provideSupportNavigator(activity, application, getSupportEmailUseCase, logArchiver, authSession, userIdentityProvider));
    }
}
