/*
 * Supplies a SharedPreferences binding. On each get() it resolves an
 * EncryptedSharedPreferencesFactory from its provider and passes it to
 * AppModule.provideFcmTokenSavedPrefs.
 */
package via.rider;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory;

public final class AppSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<EncryptedSharedPreferencesFactory> encryptedSharedPreferencesFactoryProvider;

  public AppSharedPreferencesFactory(AppModule module,
      Provider<EncryptedSharedPreferencesFactory> encryptedSharedPreferencesFactoryProvider) {
    this.module = module;
    this.encryptedSharedPreferencesFactoryProvider = encryptedSharedPreferencesFactoryProvider;
  }

  @Override
  public SharedPreferences get() {
    // This class keeps no instance of its own, so every call goes back to the provider and the
    // module method.
    return provideAppSharedPreferences(module, encryptedSharedPreferencesFactoryProvider.get());
  }

  /**
   * Static form that can be called with an explicit module. checkNotNullFromProvides throws if the
   * module method returns null, so callers never receive null.
   */
  public static SharedPreferences provideAppSharedPreferences(AppModule instance,
      EncryptedSharedPreferencesFactory encryptedSharedPreferencesFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideFcmTokenSavedPrefs(encryptedSharedPreferencesFactory));
  }
}
