/*
 * Supplies RideScheduleRepository from AppModule.provideRideScheduleRepository, which needs no
 * inputs, so only the module is stored.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.RideScheduleRepository;

public final class RideScheduleRepositoryFactory implements Factory<RideScheduleRepository> {
    private final AppModule appModule;

    public RideScheduleRepositoryFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public RideScheduleRepository get() {
        return provideRideScheduleRepository(appModule);
    }

    public static RideScheduleRepository provideRideScheduleRepository(AppModule appModule) {
        // A null from the module is rejected with NullPointerException, so injection fails early.
        return Preconditions.checkNotNullFromProvides(appModule.provideRideScheduleRepository());
    }
}
