package via.rider;

import dagger.internal.i;

import retrofit2.Retrofit;

import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi;

public final class PassengersAndLuggageApiFactory implements dagger.internal.e<PassengersAndLuggageApi> {
    /**
     * Built from a Retrofit instance. GetPassengersAndLuggageUseCaseFactory takes this API type as
     * an input.
     */
    public static PassengersAndLuggageApi providePassengersAndLuggageApi(ApiModule instance, Retrofit retrofit) {
        return i.d(instance.providePassengersAndLuggageApi(retrofit));
    }
}
