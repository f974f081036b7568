package via.rider;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.i;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import via.rider.managers.BaseServerSettings;

public final class RetrofitFactory implements dagger.internal.e<Retrofit> {
   /**
    * The BaseServerSettings argument is named sessionManager. The client and mapper are the OkHttp
    * and Jackson types that neighbouring factories provide.
    */
   public static Retrofit provideRetrofit(ApiModule instance, OkHttpClient okHttpClient, ObjectMapper objectMapper, BaseServerSettings sessionManager) {
       return i.d(instance.provideRetrofit(okHttpClient, objectMapper, sessionManager));    
   }
}
