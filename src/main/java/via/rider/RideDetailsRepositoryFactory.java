/*
 * Supplies a RideDetailsRepository to Dagger by passing a Context from the provider to
 * AppModule.provideRideDetailsRepository on every get(). The static method runs the same
 * delegation without a factory instance and throws a NullPointerException when the module returns
 * null.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.RideDetailsRepository;

public final class RideDetailsRepositoryFactory implements dagger.internal.Factory<RideDetailsRepository> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    public RideDetailsRepositoryFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public RideDetailsRepository get() {
        return provideRideDetailsRepository(module, contextProvider.get());
    }

    public static RideDetailsRepository provideRideDetailsRepository(AppModule module, Context context) {
        return Preconditions.checkNotNullFromProvides(module.provideRideDetailsRepository(context));
    }
}
