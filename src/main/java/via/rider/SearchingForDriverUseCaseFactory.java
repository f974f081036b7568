package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.activities.searchingfordriver.usecase.SearchingForDriverUseCase;
import via.rider.repository.RideInfoRepository;

public final class SearchingForDriverUseCaseFactory implements Factory<SearchingForDriverUseCase> {
    /**
     * The use case is built on a RideInfoRepository, the type RideInfoRepositoryFactory yields
     * from a Context.
     */
    public static SearchingForDriverUseCase provideSearchingForDriverUseCase(AppModule appModule, RideInfoRepository rideInfoRepository) {
        return Preconditions.d(appModule.provideSearchingForDriverUseCase(rideInfoRepository));
    }
}
