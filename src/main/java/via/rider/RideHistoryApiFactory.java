package via.rider;

import dagger.internal.i;

import retrofit2.Retrofit;

import via.rider.features.history.networking.RideHistoryApi;

public final class RideHistoryApiFactory implements dagger.internal.e<RideHistoryApi> {
  /**
   * Takes only a Retrofit. The result comes from the ApiModule instance.
   */
  public static RideHistoryApi provideRideHistoryApi(ApiModule instance, Retrofit retrofit) {
    return i.d(instance.provideRideHistoryApi(retrofit));
  }
}
