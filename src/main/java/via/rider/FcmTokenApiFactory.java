/*
 * Supplies the FcmTokenApi by handing the Retrofit instance from its provider to
 * ApiModule.provideFcmTokenApi. A null result throws NullPointerException through
 * checkNotNullFromProvides, and nothing is cached between get() calls.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import retrofit2.Retrofit;

import via.rider.features.user_engagement.push_notifications.network.FcmTokenApi;

public final class FcmTokenApiFactory implements dagger.internal.Factory<FcmTokenApi> {
  private final ApiModule instance;
  private final Provider<Retrofit> retrofitProvider;

  public FcmTokenApiFactory(ApiModule instance, Provider<Retrofit> retrofitProvider) {
    this.instance = instance;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FcmTokenApi get() {
    // Retrofit is fetched on every call, so this API cannot be built until a Retrofit instance can
    // be provided.
    return provideFcmTokenApi(instance, retrofitProvider.get());
  }

  public static FcmTokenApi provideFcmTokenApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideFcmTokenApi(retrofit));
  }
}
