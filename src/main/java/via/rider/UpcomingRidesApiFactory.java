package via.rider;

import dagger.internal.i;

import retrofit2.Retrofit;

import via.rider.features.upcomingrides.data.network.UpcomingRidesApi;

public final class UpcomingRidesApiFactory implements dagger.internal.e<UpcomingRidesApi> {
    /**
     * Delegates straight to ApiModule with the given Retrofit. The class keeps no state of its
     * own.
     */
    public static UpcomingRidesApi provideUpcomingRidesApi(ApiModule instance, Retrofit retrofit) {
        return i.d(instance.provideUpcomingRidesApi(retrofit));
    }
}
