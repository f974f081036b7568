/*
 * Supplies SearchingForDriverUseCase by resolving a RideInfoRepository and passing it to
 * AppModule.provideSearchingForDriverUseCase. The use case therefore receives whatever
 * RideInfoRepository binding the graph holds, such as the one from RideInfoRepositoryFactory.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.activities.searchingfordriver.usecase.SearchingForDriverUseCase;
import via.rider.repository.RideInfoRepository;

public final class SearchingForDriverUseCaseFactory implements Factory<SearchingForDriverUseCase> {
    private final AppModule appModule;
    private final Provider<RideInfoRepository> rideInfoRepositoryProvider;

    public SearchingForDriverUseCaseFactory(AppModule appModule, Provider<RideInfoRepository> rideInfoRepositoryProvider) {
        this.appModule = appModule;
        this.rideInfoRepositoryProvider = rideInfoRepositoryProvider;
    }

    @Override
    public SearchingForDriverUseCase get() {
        // The repository provider is asked on each get(); whether successive use cases share one
        // repository depends on that binding's scope.
        return provideSearchingForDriverUseCase(appModule, rideInfoRepositoryProvider.get());
    }

    public static SearchingForDriverUseCase provideSearchingForDriverUseCase(AppModule appModule, RideInfoRepository rideInfoRepository) {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(appModule.provideSearchingForDriverUseCase(rideInfoRepository));
    }
}
