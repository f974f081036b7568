/*
 * Supplies an EditRideApi by handing the graph's Retrofit instance to
 * ApiModule.provideEditRideApi. A null result makes checkNotNullFromProvides throw.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.edit_ride_in_wfr.network.EditRideApi;

import retrofit2.Retrofit;

public final class EditRideApiFactory implements Factory<EditRideApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public EditRideApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public EditRideApi get() {
    // The Retrofit instance is requested from its provider each time get() runs, before the module
    // method is called.
    return provideEditRideApi(module, retrofitProvider.get());
  }

  public static EditRideApi provideEditRideApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideEditRideApi(retrofit));
  }
}
