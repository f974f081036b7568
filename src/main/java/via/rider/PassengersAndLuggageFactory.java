/*
 * Assembles the PassengerAndLuggageSelectionDelegate from six collaborators: feature toggles, the
 * passengers-and-luggage use case, the analytics tracker, the analytics event factory, the
 * deeplink repository and the home passengers chip repository. These go to
 * AppModule.providePassengerAndLuggageSelectionDelegate. Unlike AuthenticationFactory, this
 * factory resolves the analytics tracker eagerly rather than through a Lazy. Each get() resolves
 * all six providers and calls the module once. The static method does the same delegation for
 * callers holding the values directly.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.analytics.AnalyticsEventFactory;
import via.rider.components.components.homescreen_passengers.HomePassengersChipRepository;
import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate;
import via.rider.features.passengers_and_luggage.usecase.GetPassengersAndLuggageUseCase;
import via.rider.repository.LocalFeatureToggleRepository;

public final class PassengersAndLuggageFactory implements Factory<PassengerAndLuggageSelectionDelegate> {
    private final AppModule appModule;
    private final Provider<LocalFeatureToggleRepository> localFeatureToggleRepositoryProvider;
    private final Provider<GetPassengersAndLuggageUseCase> getPassengersAndLuggageUseCaseProvider;
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<AnalyticsEventFactory> analyticsEventFactoryProvider;
    private final Provider<DeeplinkRepository> deeplinkRepositoryProvider;
    private final Provider<HomePassengersChipRepository> homePassengersChipRepositoryProvider;

    /**
     * Only stores the providers; nothing is resolved until get() runs, so building this factory
     * creates none of the dependencies.
     */
    public PassengersAndLuggageFactory(AppModule appModule, Provider<LocalFeatureToggleRepository> localFeatureToggleRepositoryProvider, Provider<GetPassengersAndLuggageUseCase> getPassengersAndLuggageUseCaseProvider, Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<AnalyticsEventFactory> analyticsEventFactoryProvider, Provider<DeeplinkRepository> deeplinkRepositoryProvider, Provider<HomePassengersChipRepository> homePassengersChipRepositoryProvider) {
        this.appModule = appModule;
        this.localFeatureToggleRepositoryProvider = localFeatureToggleRepositoryProvider;
        this.getPassengersAndLuggageUseCaseProvider = getPassengersAndLuggageUseCaseProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.analyticsEventFactoryProvider = analyticsEventFactoryProvider;
        this.deeplinkRepositoryProvider = deeplinkRepositoryProvider;
        this.homePassengersChipRepositoryProvider = homePassengersChipRepositoryProvider;
    }

    @Override
    public PassengerAndLuggageSelectionDelegate get() {
        // Providers are resolved left to right in argument order. If one throws, the ones after it
        // are never asked and the module is not called.
        return providePassengersAndLuggage(appModule, localFeatureToggleRepositoryProvider.get(), getPassengersAndLuggageUseCaseProvider.get(), analyticsTrackerProvider.get(), analyticsEventFactoryProvider.get(), deeplinkRepositoryProvider.get(), homePassengersChipRepositoryProvider.get());
    }

    public static PassengerAndLuggageSelectionDelegate providePassengersAndLuggage(AppModule appModule, LocalFeatureToggleRepository localFeatureToggleRepository, GetPassengersAndLuggageUseCase getPassengersAndLuggageUseCase, AnalyticsTracker analyticsTracker, AnalyticsEventFactory analyticsEventFactory, DeeplinkRepository deeplinkRepository, HomePassengersChipRepository homePassengersChipRepository) {
        // The six values are forwarded unchanged and in the same order. A null delegate from the
        // module throws NullPointerException rather than reaching the injection site.
        return Preconditions.checkNotNullFromProvides(appModule.providePassengerAndLuggageSelectionDelegate(localFeatureToggleRepository, getPassengersAndLuggageUseCase, analyticsTracker, analyticsEventFactory, deeplinkRepository, homePassengersChipRepository));
    }
}
