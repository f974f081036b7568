/*
 * Supplies RideProposalRepository by passing the injected Context to
 * AppModule.provideRideProposalRepository.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.RideProposalRepository;

public final class RideProposalRepositoryFactory implements Factory<RideProposalRepository> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public RideProposalRepositoryFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public RideProposalRepository get() {
        // The Context is resolved at each get() rather than in the constructor, so building the
        // factory does not touch the Context provider.
        return provideRideProposalRepository(appModule, contextProvider.get());
    }

    public static RideProposalRepository provideRideProposalRepository(AppModule appModule, Context context) {
        // A null result throws NullPointerException instead of being injected.
        return Preconditions.checkNotNullFromProvides(appModule.provideRideProposalRepository(context));
    }
}
