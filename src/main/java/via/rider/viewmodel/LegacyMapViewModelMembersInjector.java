package via.rider.viewmodel;

import dagger.b;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.repository.SunshineChatRepository;
import via.rider.repository.WelcomeMessageRepository;

/**
 * Each method assigns one field directly, with no null check, and overwrites any earlier value.
 */
public final class LegacyMapViewModelMembersInjector implements b<LegacyMapViewModel> {
    public static void injectTracker(LegacyMapViewModel legacyMapViewModel, AnalyticsTracker analyticsTracker) { legacyMapViewModel.analyticsTracker = analyticsTracker; }

    /**
     * Sets getUserIdUseCase, despite the method name.
     */
    public static void injectAuthCallback(LegacyMapViewModel legacyMapViewModel, GetUserIdUseCase getUserIdUseCase) { legacyMapViewModel.getUserIdUseCase = getUserIdUseCase; }

    /**
     * Sets isUserAuthenticatedUseCase, despite the method name.
     */
    public static void injectAuthDomain(LegacyMapViewModel legacyMapViewModel, IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) { legacyMapViewModel.isUserAuthenticatedUseCase = isUserAuthenticatedUseCase; }

    public static void injectSunshineChatRepository(LegacyMapViewModel legacyMapViewModel, SunshineChatRepository sunshineChatRepository) { legacyMapViewModel.sunshineChatRepository = sunshineChatRepository; }

    public static void injectWelcomeMessageRepository(LegacyMapViewModel legacyMapViewModel, WelcomeMessageRepository welcomeMessageRepository) { legacyMapViewModel.welcomeMessageRepository = welcomeMessageRepository; }
}
