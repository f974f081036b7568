/*
 * Supplies a LocalFeatureToggleRepository by resolving a FeatureTogglesCache from its provider and
 * passing it to AppModule.provideLocalFeatureToggleRepository.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.splash.usecase.cache.FeatureTogglesCache;
import via.rider.repository.LocalFeatureToggleRepository;

public final class LocalFeatureToggleRepositoryFactory implements Factory<LocalFeatureToggleRepository> {
  private final AppModule module;

  private final Provider<FeatureTogglesCache> featureTogglesCacheProvider;

  public LocalFeatureToggleRepositoryFactory(AppModule module,
      Provider<FeatureTogglesCache> featureTogglesCacheProvider) {
    this.module = module;
    this.featureTogglesCacheProvider = featureTogglesCacheProvider;
  }

  @Override
  public LocalFeatureToggleRepository get() {
    // The cache is resolved on every get() call, before the module method runs.
    return provideLocalFeatureToggleRepository(module, featureTogglesCacheProvider.get());
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
   * repository never reaches an injection site.
   */
  public static LocalFeatureToggleRepository provideLocalFeatureToggleRepository(AppModule instance,
      FeatureTogglesCache featureTogglesCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocalFeatureToggleRepository(featureTogglesCache));
  }
}
