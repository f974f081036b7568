package via.rider.features.user_engagement.analytics.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.sdk.consentmanager.ConsentManager;

/**
 * Object-graph factory for ConsentManager.
 */
public final class ConsentManagerFactory implements Factory<ConsentManager> {
    public static ConsentManager provideConsentManager(AnalyticsModule analyticsModule, ViaRiderApplication viaRiderApplication, AccountManager accountManager) {
        // A null from the module fails here.
        return Preconditions.checkNotNullFromProvides(analyticsModule.provideConsentManager(viaRiderApplication, accountManager));
    }
}
