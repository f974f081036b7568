/*
 * Fills the field dependencies of an already constructed LegacyMapViewModel through Dagger's
 * MembersInjector contract. The constructor only stores five providers. injectMembers asks each
 * provider for a value at injection time and passes it to a matching static inject method, which
 * writes one field directly on the view model. The static setters can also be called on their own
 * to set a single field without going through the providers.
 */
package via.rider.viewmodel;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.repository.SunshineChatRepository;
import via.rider.repository.WelcomeMessageRepository;

public final class LegacyMapViewModelMembersInjector implements MembersInjector<LegacyMapViewModel> {
    /**
     * Providers are read only inside injectMembers, so each injection receives whatever instance
     * the provider returns at that moment, not a value captured at construction.
     */
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<GetUserIdUseCase> getUserIdUseCaseProvider;
    private final Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider;
    private final Provider<SunshineChatRepository> sunshineChatRepositoryProvider;
    private final Provider<WelcomeMessageRepository> welcomeMessageRepositoryProvider;

    public LegacyMapViewModelMembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<GetUserIdUseCase> getUserIdUseCaseProvider, Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider, Provider<SunshineChatRepository> sunshineChatRepositoryProvider, Provider<WelcomeMessageRepository> welcomeMessageRepositoryProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.getUserIdUseCaseProvider = getUserIdUseCaseProvider;
        this.isUserAuthenticatedUseCaseProvider = isUserAuthenticatedUseCaseProvider;
        this.sunshineChatRepositoryProvider = sunshineChatRepositoryProvider;
        this.welcomeMessageRepositoryProvider = welcomeMessageRepositoryProvider;
    }

    @Override
    public void injectMembers(LegacyMapViewModel instance) {
        // Providers are queried in this order, so if one throws, the fields after it stay
        // unassigned on the instance.
        injectTracker(instance, analyticsTrackerProvider.get());
        injectAuthCallback(instance, getUserIdUseCaseProvider.get());
        injectAuthDomain(instance, isUserAuthenticatedUseCaseProvider.get());
        injectSunshineChatRepository(instance, sunshineChatRepositoryProvider.get());
        injectWelcomeMessageRepository(instance, welcomeMessageRepositoryProvider.get());
    }

    /**
     * Each static setter assigns its argument without a check, so passing null leaves that field
     * null on the view model.
     */
    public static void injectTracker(LegacyMapViewModel legacyMapViewModel, AnalyticsTracker analyticsTracker) { legacyMapViewModel.analyticsTracker = analyticsTracker; }

    /**
     * Writes the getUserIdUseCase field; injectAuthDomain likewise writes
     * isUserAuthenticatedUseCase.
     */
    public static void injectAuthCallback(LegacyMapViewModel legacyMapViewModel, GetUserIdUseCase getUserIdUseCase) { legacyMapViewModel.getUserIdUseCase = getUserIdUseCase; }

    public static void injectAuthDomain(LegacyMapViewModel legacyMapViewModel, IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) { legacyMapViewModel.isUserAuthenticatedUseCase = isUserAuthenticatedUseCase; }

    public static void injectSunshineChatRepository(LegacyMapViewModel legacyMapViewModel, SunshineChatRepository sunshineChatRepository) { legacyMapViewModel.sunshineChatRepository = sunshineChatRepository; }

    public static void injectWelcomeMessageRepository(LegacyMapViewModel legacyMapViewModel, WelcomeMessageRepository welcomeMessageRepository) { legacyMapViewModel.welcomeMessageRepository = welcomeMessageRepository; }
}
