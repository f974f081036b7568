/*
 * Supplies RideInfoRepository from AppModule.provideRideInfoRepository using the injected Context.
 * SearchingForDriverUseCaseFactory takes this type as its only input.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.RideInfoRepository;

public final class RideInfoRepositoryFactory implements Factory<RideInfoRepository> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;

    public RideInfoRepositoryFactory(AppModule appModule, Provider<Context> contextProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
    }

    @Override
    public RideInfoRepository get() {
        return provideRideInfoRepository(appModule, contextProvider.get());
    }

    public static RideInfoRepository provideRideInfoRepository(AppModule appModule, Context context) {
        // Fails with NullPointerException if the module returns null. No instance is kept here, so
        // each get() calls the module again.
        return Preconditions.checkNotNullFromProvides(appModule.provideRideInfoRepository(context));
    }
}
