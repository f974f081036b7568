package via.rider;

import android.app.Application;

import dagger.internal.i;

import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory;

public final class SharedPreferencesFactory2 implements dagger.internal.e<EncryptedSharedPreferencesFactory> {
   /**
    * Returns a factory for encrypted preferences, not a SharedPreferences instance. It is built
    * from the Application.
    */
   public static EncryptedSharedPreferencesFactory provideSharedPreferences(AppModule instance, Application application) {
       return i.d(instance.provideEncryptedSharedPrefsFactory(application));    
   }
}
