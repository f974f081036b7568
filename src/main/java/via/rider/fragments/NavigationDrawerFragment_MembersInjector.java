package via.rider.fragments;

import dagger.b;

import via.rider.account.AccountRepository;
import via.rider.account.data_manager.AccountManager;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.user_engagement.in_app_messages.domain.GetUnreadMessagesCountUseCase;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.UserPhotoRepository;

/**
 * Field injector for NavigationDrawerFragment. Each static method writes a field directly, so
 * those fields must not be private. Field names don't always match the injected type. For example,
 * authenticationRepository receives a GetUserIdUseCase and authenticationState receives an
 * IsUserAuthenticatedUseCase.
 */
public final class NavigationDrawerFragment_MembersInjector implements b<NavigationDrawerFragment> {
    public static void injectAccountDataManager(NavigationDrawerFragment instance, AccountManager accountDataManager) {
        instance.accountDataManager = accountDataManager;
    }

    public static void injectUnreadMessagesCountUseCase(NavigationDrawerFragment instance, GetUnreadMessagesCountUseCase unreadMessagesCountUseCase) {
        instance.unreadMessagesCountUseCase = unreadMessagesCountUseCase;
    }

    public static void injectAuthenticationUseCase(NavigationDrawerFragment instance, GetUserIdUseCase authenticationUseCase) {
        instance.authenticationRepository = authenticationUseCase;
    }

    public static void injectSessionUseCase(NavigationDrawerFragment instance, IsUserAuthenticatedUseCase sessionUseCase) {
        instance.authenticationState = sessionUseCase;
    }

    public static void injectAccountManager(NavigationDrawerFragment instance, AccountRepository accountManager) {
        instance.accountManager = accountManager;
    }

    public static void injectLocalFeatureToggleRepository(
            NavigationDrawerFragment instance,
            LocalFeatureToggleRepository featureToggleRepository) {
        instance.featureToggleRepository = featureToggleRepository;
    }

    public static void injectLocalRiderConfigurationRepository(
            NavigationDrawerFragment instance,
            LocalRiderConfigurationRepository riderConfigurationRepository) {
        instance.riderConfigurationRepository = riderConfigurationRepository;
    }

    public static void injectUserPhotoRepository(NavigationDrawerFragment instance, UserPhotoRepository userPhotoRepository) {
        instance.userPhotoRepository = userPhotoRepository;
    }
}
