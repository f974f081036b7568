package via.rider;

import dagger.internal.i;

import retrofit2.Retrofit;

import via.rider.features.heartbeat.network.HeartBeatApi;

/**
 * Builds HeartBeatApi from a Retrofit instance. HeartBeatUseCaseFactory takes this type as an
 * input.
 */
public final class HeartBeatApiFactory implements dagger.internal.e<HeartBeatApi> {
  public static HeartBeatApi provideHeartBeatApi(ApiModule instance, Retrofit retrofit) {
    return i.d(instance.provideHeartBeatApi(retrofit));
  }
}
