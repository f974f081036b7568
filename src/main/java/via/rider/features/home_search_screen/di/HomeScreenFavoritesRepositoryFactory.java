package via.rider.features.home_search_screen.di;

import dagger.internal.i;

import via.rider.ViaRiderApplication;
import via.rider.features.home_search_screen.repo.HomeScreenFavoritesRepository;
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository;

/**
 * HomeSearchModule builds the favorites repository from the application and the origin/destination
 * selection repository.
 */
public final class HomeScreenFavoritesRepositoryFactory implements dagger.internal.e<HomeScreenFavoritesRepository> {
  public static HomeScreenFavoritesRepository provideHomeScreenFavoritesRepository(
      HomeSearchModule homeSearchModule, ViaRiderApplication application,
      OriginDestinationUserSelectionRepository originDestinationUserSelectionRepository) {
    return i.d(homeSearchModule.provideHomeScreenFavoritesRepository(application, originDestinationUserSelectionRepository));
  }
}
