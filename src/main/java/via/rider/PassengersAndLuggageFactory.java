package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.analytics.AnalyticsEventFactory;
import via.rider.components.components.homescreen_passengers.HomePassengersChipRepository;
import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate;
import via.rider.features.passengers_and_luggage.usecase.GetPassengersAndLuggageUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class PassengersAndLuggageFactory implements Factory<PassengerAndLuggageSelectionDelegate> {
    /**
     * Six collaborators are forwarded to AppModule in the order they arrive here, so adding or
     * reordering one means changing both signatures together. Unlike most factories in this
     * package, no Context is needed.
     */
    public static PassengerAndLuggageSelectionDelegate providePassengersAndLuggage(AppModule appModule, LocalFeatureToggleRepository localFeatureToggleRepository, GetPassengersAndLuggageUseCase getPassengersAndLuggageUseCase, AnalyticsTracker analyticsTracker, AnalyticsEventFactory analyticsEventFactory, DeeplinkRepository deeplinkRepository, HomePassengersChipRepository homePassengersChipRepository) {
        return Preconditions.d(appModule.providePassengerAndLuggageSelectionDelegate(localFeatureToggleRepository, getPassengersAndLuggageUseCase, analyticsTracker, analyticsEventFactory, deeplinkRepository, homePassengersChipRepository));
    }
}
