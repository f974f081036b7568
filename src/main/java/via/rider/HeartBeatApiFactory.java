/*
 * Turns the Retrofit instance from its provider into a HeartBeatApi through
 * ApiModule.provideHeartBeatApi, and rejects a null result with NullPointerException.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import retrofit2.Retrofit;

import via.rider.features.heartbeat.network.HeartBeatApi;

public final class HeartBeatApiFactory implements dagger.internal.Factory<HeartBeatApi> {
  private final ApiModule instance;
  private final Provider<Retrofit> retrofitProvider;

  public HeartBeatApiFactory(ApiModule instance, Provider<Retrofit> retrofitProvider) {
    this.instance = instance;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HeartBeatApi get() {
    // The result type matches the HeartBeatApi input that HeartBeatUseCaseFactory takes.
    return provideHeartBeatApi(instance, retrofitProvider.get());
  }

  public static HeartBeatApi provideHeartBeatApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideHeartBeatApi(retrofit));
  }
}
