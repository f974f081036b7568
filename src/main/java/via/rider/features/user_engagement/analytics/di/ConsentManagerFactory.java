/*
 * Supplies the ConsentManager to the dependency graph by calling
 * AnalyticsModule.provideConsentManager with the application and AccountManager. Both are resolved
 * from their providers on each get() call, and a null result from the module is rejected with
 * NullPointerException.
 */
package via.rider.features.user_engagement.analytics.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.sdk.consentmanager.ConsentManager;

public final class ConsentManagerFactory implements Factory<ConsentManager> {
    private final AnalyticsModule analyticsModule;
    private final Provider<ViaRiderApplication> viaRiderApplicationProvider;
    private final Provider<AccountManager> accountManagerProvider;

    public ConsentManagerFactory(AnalyticsModule analyticsModule, Provider<ViaRiderApplication> viaRiderApplicationProvider, Provider<AccountManager> accountManagerProvider) {
        this.analyticsModule = analyticsModule;
        this.viaRiderApplicationProvider = viaRiderApplicationProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public ConsentManager get() {
        return provideConsentManager(analyticsModule, viaRiderApplicationProvider.get(), accountManagerProvider.get());
    }

    /**
     * A static entry point that does the same construction for callers that already hold the
     * application and account manager, without going through providers.
     */
    public static ConsentManager provideConsentManager(AnalyticsModule analyticsModule, ViaRiderApplication viaRiderApplication, AccountManager accountManager) {
        return Preconditions.checkNotNullFromProvides(analyticsModule.provideConsentManager(viaRiderApplication, accountManager));
    }
}
