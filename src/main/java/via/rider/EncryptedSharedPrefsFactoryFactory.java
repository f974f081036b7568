/*
 * Supplies an EncryptedSharedPreferencesFactory by passing the Application from its provider to
 * AppModule.provideEncryptedSharedPrefsFactory. Each get() resolves the Application and calls the
 * module again, and a null result throws NullPointerException.
 */
package via.rider;

import android.app.Application;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory;

public final class EncryptedSharedPrefsFactoryFactory implements dagger.internal.Factory<EncryptedSharedPreferencesFactory> {
   private final AppModule instance;
   private final Provider<Application> applicationProvider;

   public EncryptedSharedPrefsFactoryFactory(AppModule instance, Provider<Application> applicationProvider) {
      this.instance = instance;
      this.applicationProvider = applicationProvider;
   }

   @Override
   public EncryptedSharedPreferencesFactory get() {
      return provideEncryptedSharedPrefsFactory(instance, applicationProvider.get());
   }

   /**
    * The Application is the only input; this method just forwards it and null-checks what the
    * module builds from it.
    */
   public static EncryptedSharedPreferencesFactory provideEncryptedSharedPrefsFactory(AppModule instance, Application application) {
       return Preconditions.checkNotNullFromProvides(instance.provideEncryptedSharedPrefsFactory(application));    
   }
}
