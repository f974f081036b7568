/*
 * Supplies the ManualSelectionWhitelistsRepository by passing the Application from its provider to
 * AppModule.provideManualSelectionOptionsRepository. It throws NullPointerException if that method
 * returns null.
 */
package via.rider;

import android.app.Application;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.service_area.repo.manual_selection.ManualSelectionWhitelistsRepository;

public final class ManualSelectionRepositoryFactory implements dagger.internal.Factory<ManualSelectionWhitelistsRepository> {
  private final AppModule instance;
  private final Provider<Application> applicationProvider;

  public ManualSelectionRepositoryFactory(AppModule instance, Provider<Application> applicationProvider) {
    this.instance = instance;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ManualSelectionWhitelistsRepository get() {
    return provideManualSelectionRepository(instance, applicationProvider.get());
  }

  public static ManualSelectionWhitelistsRepository provideManualSelectionRepository(
      AppModule instance, Application application) {
    // The module method says Options while the bound type says Whitelists; only the type decides
    // which consumers receive the result.
    return Preconditions.checkNotNullFromProvides(instance.provideManualSelectionOptionsRepository(application));
  }
}
