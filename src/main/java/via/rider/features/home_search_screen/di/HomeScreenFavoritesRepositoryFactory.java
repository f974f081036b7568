/*
 * Provides HomeScreenFavoritesRepository to Dagger. get() resolves the application and the
 * OriginDestinationUserSelectionRepository, then the static helper calls
 * provideHomeScreenFavoritesRepository on the held HomeSearchModule instance and throws
 * NullPointerException if that returns null.
 */
package via.rider.features.home_search_screen.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.ViaRiderApplication;
import via.rider.features.home_search_screen.repo.HomeScreenFavoritesRepository;
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository;

public final class HomeScreenFavoritesRepositoryFactory implements dagger.internal.Factory<HomeScreenFavoritesRepository> {
  /**
   * Held directly because the module's provider method is an instance method.
   */
  private final HomeSearchModule homeSearchModule;
  private final Provider<ViaRiderApplication> applicationProvider;
  private final Provider<OriginDestinationUserSelectionRepository> originDestinationUserSelectionRepositoryProvider;

  public HomeScreenFavoritesRepositoryFactory(HomeSearchModule homeSearchModule, Provider<ViaRiderApplication> applicationProvider, Provider<OriginDestinationUserSelectionRepository> originDestinationUserSelectionRepositoryProvider) {
    this.homeSearchModule = homeSearchModule;
    this.applicationProvider = applicationProvider;
    this.originDestinationUserSelectionRepositoryProvider = originDestinationUserSelectionRepositoryProvider;
  }

  @Override
  public HomeScreenFavoritesRepository get() {
    // Both providers are asked on every call, the application first; scoping outside this class
    // decides whether the same repository comes back each time.
    return provideHomeScreenFavoritesRepository(homeSearchModule, applicationProvider.get(), originDestinationUserSelectionRepositoryProvider.get());
  }

  public static HomeScreenFavoritesRepository provideHomeScreenFavoritesRepository(
      HomeSearchModule homeSearchModule, ViaRiderApplication application,
      OriginDestinationUserSelectionRepository originDestinationUserSelectionRepository) {
    // Arguments pass through in the same order the module method declares them.
    return Preconditions.checkNotNullFromProvides(homeSearchModule.provideHomeScreenFavoritesRepository(application, originDestinationUserSelectionRepository));
  }
}
