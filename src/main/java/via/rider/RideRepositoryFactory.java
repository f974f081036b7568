/*
 * Supplies RideRepository from AppModule.provideRideRepository, given the injected Context.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.RideRepository;

public final class RideRepositoryFactory implements Factory<RideRepository> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public RideRepositoryFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public RideRepository get() {
        // Resolves the Context fresh on every call; this class keeps no repository between calls.
        return provideRideRepository(appModule, contextProvider.get());
    }

    public static RideRepository provideRideRepository(AppModule appModule, Context context) {
        // NullPointerException is thrown if the module hands back null.
        return Preconditions.checkNotNullFromProvides(appModule.provideRideRepository(context));
    }
}
