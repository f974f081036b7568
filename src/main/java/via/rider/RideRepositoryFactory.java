package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.RideRepository;

public final class RideRepositoryFactory implements Factory<RideRepository> {
    /**
     * Each call forwards the Context to AppModule; this class holds no state.
     */
    public static RideRepository provideRideRepository(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideRideRepository(context));
    }
}
