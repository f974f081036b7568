/*
 * Turns the Retrofit instance from its provider into the UpcomingRidesApi through
 * ApiModule.provideUpcomingRidesApi, and throws NullPointerException on a null result.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import retrofit2.Retrofit;

import via.rider.features.upcomingrides.data.network.UpcomingRidesApi;

public final class UpcomingRidesApiFactory implements dagger.internal.Factory<UpcomingRidesApi> {
    private final ApiModule instance;
    private final Provider<Retrofit> retrofitProvider;

    public UpcomingRidesApiFactory(ApiModule instance, Provider<Retrofit> retrofitProvider) {
        this.instance = instance;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public UpcomingRidesApi get() {
        // Retrofit is resolved on every call and the module is called anew, because this class
        // caches nothing.
        return provideUpcomingRidesApi(instance, retrofitProvider.get());
    }

    public static UpcomingRidesApi provideUpcomingRidesApi(ApiModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(instance.provideUpcomingRidesApi(retrofit));
    }
}
