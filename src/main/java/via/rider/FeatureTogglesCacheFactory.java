/*
 * Supplies a FeatureTogglesCache built by AppModule.provideFeatureTogglesCache from a
 * SharedPreferences and a Gson. Each of the two is resolved from its provider when get() runs.
 */
package via.rider;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.splash.usecase.cache.FeatureTogglesCache;

public final class FeatureTogglesCacheFactory implements Factory<FeatureTogglesCache> {
  private final AppModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Gson> gsonProvider;

  public FeatureTogglesCacheFactory(AppModule module,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public FeatureTogglesCache get() {
    // SharedPreferences is resolved before Gson, matching the module method's parameter order.
    return provideFeatureTogglesCache(module, sharedPreferencesProvider.get(), gsonProvider.get());
  }

  /**
   * A null return from the module method makes checkNotNullFromProvides throw, so injection fails
   * here instead of at a later use.
   */
  public static FeatureTogglesCache provideFeatureTogglesCache(AppModule instance,
      SharedPreferences sharedPreferences, Gson gson) {
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureTogglesCache(sharedPreferences, gson));
  }
}
