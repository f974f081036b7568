/*
 * Builds the Retrofit instance by passing an OkHttpClient, a Jackson ObjectMapper and
 * BaseServerSettings to ApiModule.provideRetrofit, and rejects a null result with
 * NullPointerException. Its input types are the ones OkHttpClientFactory and
 * ApiObjectMapperFactory produce. Its output is the Retrofit type that each API factory in this
 * package takes.
 */
package via.rider;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import via.rider.managers.BaseServerSettings;

public final class RetrofitFactory implements dagger.internal.Factory<Retrofit> {
   private final ApiModule instance;
   private final Provider<OkHttpClient> okHttpClientProvider;
   private final Provider<ObjectMapper> objectMapperProvider;
   /**
    * Named session manager but typed BaseServerSettings; ViaRiderApplicationInjector uses the same
    * pairing of name and type.
    */
   private final Provider<BaseServerSettings> sessionManagerProvider;

   public RetrofitFactory(ApiModule instance, Provider<OkHttpClient> okHttpClientProvider, Provider<ObjectMapper> objectMapperProvider, Provider<BaseServerSettings> sessionManagerProvider) {
      this.instance = instance;
      this.okHttpClientProvider = okHttpClientProvider;
      this.objectMapperProvider = objectMapperProvider;
      this.sessionManagerProvider = sessionManagerProvider;
   }

   @Override
   public Retrofit get() {
      return provideRetrofit(instance, okHttpClientProvider.get(), objectMapperProvider.get(), sessionManagerProvider.get());
   }

   public static Retrofit provideRetrofit(ApiModule instance, OkHttpClient okHttpClient, ObjectMapper objectMapper, BaseServerSettings sessionManager) {
       return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(okHttpClient, objectMapper, sessionManager));    
   }
}
