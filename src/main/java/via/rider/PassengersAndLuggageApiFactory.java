/*
 * Turns the Retrofit instance from its provider into the PassengersAndLuggageApi through
 * ApiModule.providePassengersAndLuggageApi, and throws NullPointerException on a null result.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import retrofit2.Retrofit;

import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi;

public final class PassengersAndLuggageApiFactory implements dagger.internal.Factory<PassengersAndLuggageApi> {
    private final ApiModule instance;
    private final Provider<Retrofit> retrofitProvider;

    public PassengersAndLuggageApiFactory(ApiModule instance, Provider<Retrofit> retrofitProvider) {
        this.instance = instance;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public PassengersAndLuggageApi get() {
        // Retrofit is resolved on each call and the module is called anew, because nothing is
        // cached. The result type matches the API input of GetPassengersAndLuggageUseCaseFactory.
        return providePassengersAndLuggageApi(instance, retrofitProvider.get());
    }

    public static PassengersAndLuggageApi providePassengersAndLuggageApi(ApiModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(instance.providePassengersAndLuggageApi(retrofit));
    }
}
