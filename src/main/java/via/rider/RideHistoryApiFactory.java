/*
 * Turns the Retrofit instance from its provider into the RideHistoryApi through
 * ApiModule.provideRideHistoryApi. A null result throws NullPointerException, and each get()
 * resolves Retrofit and calls the module again.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import retrofit2.Retrofit;

import via.rider.features.history.networking.RideHistoryApi;

public final class RideHistoryApiFactory implements dagger.internal.Factory<RideHistoryApi> {
  private final ApiModule instance;
  private final Provider<Retrofit> retrofitProvider;

  public RideHistoryApiFactory(ApiModule instance, Provider<Retrofit> retrofitProvider) {
    this.instance = instance;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RideHistoryApi get() {
    return provideRideHistoryApi(instance, retrofitProvider.get());
  }

  /**
   * Being static, it lets code that holds a module and a Retrofit obtain the API without any
   * provider.
   */
  public static RideHistoryApi provideRideHistoryApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideRideHistoryApi(retrofit));
  }
}
