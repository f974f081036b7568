/*
 * Supplies SupportEmailSender instances to the dependency graph by passing resolved dependencies
 * to SupportModule.provideSupportNavigator. get() resolves the six providers at call time, so each
 * sender gets whatever activity, application, use cases and LogArchiver the graph offers at that
 * moment. The static provideSupportEmailSender does the same construction for callers that already
 * hold the dependencies. A null result from the module method is rejected with
 * NullPointerException in both paths.
 */
package via.rider.features.support.di;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.ViaRiderApplication;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.LogArchiver;
import via.rider.features.support.SupportEmailSender;

public final class SupportEmailFactory implements Factory<SupportEmailSender> {
    private final SupportModule supportModule;
    /**
     * This provider is resolved on each get() call, so a sender is bound to the activity that was
     * current when the sender was built.
     */
    private final Provider<Activity> activityProvider;
    private final Provider<ViaRiderApplication> applicationProvider;
    private final Provider<GetSupportEmailUseCase> getSupportEmailUseCaseProvider;
    private final Provider<LogArchiver> logArchiverProvider;
    private final Provider<IsUserAuthenticatedUseCase> authSessionProvider;
    private final Provider<GetUserIdUseCase> userIdentityProviderProvider;

    public SupportEmailFactory(SupportModule supportModule, Provider<Activity> activityProvider, Provider<ViaRiderApplication> applicationProvider, Provider<GetSupportEmailUseCase> getSupportEmailUseCaseProvider, Provider<LogArchiver> logArchiverProvider, Provider<IsUserAuthenticatedUseCase> authSessionProvider, Provider<GetUserIdUseCase> userIdentityProviderProvider) {
        this.supportModule = supportModule;
        this.activityProvider = activityProvider;
        this.applicationProvider = applicationProvider;
        this.getSupportEmailUseCaseProvider = getSupportEmailUseCaseProvider;
        this.logArchiverProvider = logArchiverProvider;
        this.authSessionProvider = authSessionProvider;
        this.userIdentityProviderProvider = userIdentityProviderProvider;
    }

    @Override
    public SupportEmailSender get() {
        // The providers are resolved in the module method's parameter order, and the static method
        // passes them through unchanged.
        return provideSupportEmailSender(supportModule, activityProvider.get(), applicationProvider.get(), getSupportEmailUseCaseProvider.get(), logArchiverProvider.get(), authSessionProvider.get(), userIdentityProviderProvider.get());
    }

    public static SupportEmailSender provideSupportEmailSender(SupportModule supportModule,
                                                               Activity activity,
                                                               ViaRiderApplication application,
                                                               GetSupportEmailUseCase getSupportEmailUseCase,
                                                               LogArchiver logArchiver,
                                                               IsUserAuthenticatedUseCase authSession,
                                                               GetUserIdUseCase userIdentityProvider) {
        // The module method is named as a navigator provider, but its result is returned as the
        // SupportEmailSender. A null result raises NullPointerException.
        return Preconditions.checkNotNullFromProvides(supportModule.provideSupportNavigator(activity, application, getSupportEmailUseCase, logArchiver, authSession, userIdentityProvider));
    }
}
