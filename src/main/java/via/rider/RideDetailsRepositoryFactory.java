package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.repository.RideDetailsRepository;

public final class RideDetailsRepositoryFactory implements dagger.internal.e<RideDetailsRepository> {
    /**
     * Stateless: each call asks the module for a repository built on this context.
     */
    public static RideDetailsRepository provideRideDetailsRepository(AppModule module, Context context) {
        return i.d(module.provideRideDetailsRepository(context));
    }
}
