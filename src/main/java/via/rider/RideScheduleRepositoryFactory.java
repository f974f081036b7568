package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.RideScheduleRepository;

public final class RideScheduleRepositoryFactory implements Factory<RideScheduleRepository> {
    /**
     * Takes no Context; AppModule builds the repository from nothing passed here.
     */
    public static RideScheduleRepository provideRideScheduleRepository(AppModule appModule) {
        return Preconditions.d(appModule.provideRideScheduleRepository());
    }
}
