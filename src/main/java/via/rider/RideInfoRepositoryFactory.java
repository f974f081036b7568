package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.RideInfoRepository;

public final class RideInfoRepositoryFactory implements Factory<RideInfoRepository> {
    /**
     * Delegates to AppModule with the given Context; no state is kept in this class.
     */
    public static RideInfoRepository provideRideInfoRepository(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideRideInfoRepository(context));
    }
}
