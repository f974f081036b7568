package via.rider;

import android.app.Application;

import dagger.internal.i;

import via.rider.features.service_area.repo.manual_selection.ManualSelectionWhitelistsRepository;

public final class ManualSelectionRepositoryFactory implements dagger.internal.e<ManualSelectionWhitelistsRepository> {
  /**
   * Takes the plain Application and calls provideManualSelectionOptionsRepository, a name that
   * differs from this method's name.
   */
  public static ManualSelectionWhitelistsRepository provideManualSelectionRepository(
      AppModule instance, Application application) {
    return i.d(instance.provideManualSelectionOptionsRepository(application));
  }
}
