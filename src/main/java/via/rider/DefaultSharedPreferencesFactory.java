/*
 * Supplies a SharedPreferences binding by resolving an EncryptedSharedPreferencesFactory and
 * passing it to AppModule.provideFlexityReaderConfigPrefs. The result goes through a non-null
 * check.
 */
package via.rider;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory;

public final class DefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<EncryptedSharedPreferencesFactory> encryptedSharedPreferencesFactoryProvider;

  public DefaultSharedPreferencesFactory(AppModule module,
      Provider<EncryptedSharedPreferencesFactory> encryptedSharedPreferencesFactoryProvider) {
    this.module = module;
    this.encryptedSharedPreferencesFactoryProvider = encryptedSharedPreferencesFactoryProvider;
  }

  @Override
  public SharedPreferences get() {
    // The encrypted factory is fetched from its provider on each call; this class caches nothing.
    return provideDefaultSharedPreferences(module, encryptedSharedPreferencesFactoryProvider.get());
  }

  /**
   * Throws when the module method returns null rather than passing null on to the injection site.
   */
  public static SharedPreferences provideDefaultSharedPreferences(AppModule instance,
      EncryptedSharedPreferencesFactory encryptedSharedPreferencesFactory) {
    return Preconditions.checkNotNullFromProvides(instance.provideFlexityReaderConfigPrefs(encryptedSharedPreferencesFactory));
  }
}
