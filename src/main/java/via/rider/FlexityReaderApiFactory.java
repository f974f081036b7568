/*
 * Supplies a FlexityReaderApi by passing the graph's Retrofit to ApiModule.provideFlexityReaderApi
 * and rejecting a null result.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.flexity_reader.data.network.FlexityReaderApi;

import retrofit2.Retrofit;

public final class FlexityReaderApiFactory implements Factory<FlexityReaderApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public FlexityReaderApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FlexityReaderApi get() {
    // Retrofit is fetched from its provider on every call; this factory keeps no API instance.
    return provideFlexityReaderApi(module, retrofitProvider.get());
  }

  /**
   * checkNotNullFromProvides throws rather than letting a null API reach consumers.
   */
  public static FlexityReaderApi provideFlexityReaderApi(ApiModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideFlexityReaderApi(retrofit));
  }
}
