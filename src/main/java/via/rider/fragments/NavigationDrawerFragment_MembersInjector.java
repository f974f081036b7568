/*
 * Dagger members injector for NavigationDrawerFragment. It holds one Provider per dependency, and
 * injectMembers asks each provider for an instance and writes it straight into the matching
 * fragment field. Each static inject method is a single field assignment and can also be called on
 * its own. Two fields take their dependency under another name: the GetUserIdUseCase goes into
 * authenticationRepository and the IsUserAuthenticatedUseCase into authenticationState.
 */
package via.rider.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.account.AccountRepository;
import via.rider.account.data_manager.AccountManager;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.user_engagement.in_app_messages.domain.GetUnreadMessagesCountUseCase;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.UserPhotoRepository;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
    private final Provider<AccountManager> accountDataManagerProvider;
    private final Provider<GetUnreadMessagesCountUseCase> unreadMessagesCountUseCaseProvider;
    private final Provider<GetUserIdUseCase> authenticationUseCaseProvider;
    private final Provider<IsUserAuthenticatedUseCase> sessionUseCaseProvider;
    private final Provider<AccountRepository> accountManagerProvider;
    private final Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider;
    private final Provider<LocalRiderConfigurationRepository> riderConfigurationRepositoryProvider;
    private final Provider<UserPhotoRepository> userPhotoRepositoryProvider;

    /**
     * Providers are only stored here; no dependency is created until injectMembers runs. Each
     * injectMembers call asks every provider again, so whether the same instance comes back
     * depends on that provider's scope.
     */
    public NavigationDrawerFragment_MembersInjector(Provider<AccountManager> accountDataManagerProvider, Provider<GetUnreadMessagesCountUseCase> unreadMessagesCountUseCaseProvider, Provider<GetUserIdUseCase> authenticationUseCaseProvider, Provider<IsUserAuthenticatedUseCase> sessionUseCaseProvider, Provider<AccountRepository> accountManagerProvider, Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider, Provider<LocalRiderConfigurationRepository> riderConfigurationRepositoryProvider, Provider<UserPhotoRepository> userPhotoRepositoryProvider) {
        this.accountDataManagerProvider = accountDataManagerProvider;
        this.unreadMessagesCountUseCaseProvider = unreadMessagesCountUseCaseProvider;
        this.authenticationUseCaseProvider = authenticationUseCaseProvider;
        this.sessionUseCaseProvider = sessionUseCaseProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.featureToggleRepositoryProvider = featureToggleRepositoryProvider;
        this.riderConfigurationRepositoryProvider = riderConfigurationRepositoryProvider;
        this.userPhotoRepositoryProvider = userPhotoRepositoryProvider;
    }

    @Override
    public void injectMembers(NavigationDrawerFragment instance) {
        // Fields are assigned in the order listed, with one get per provider; if a provider
        // throws, the fields after it stay unset.
        injectAccountDataManager(instance, accountDataManagerProvider.get());
        injectUnreadMessagesCountUseCase(instance, unreadMessagesCountUseCaseProvider.get());
        injectAuthenticationUseCase(instance, authenticationUseCaseProvider.get());
        injectSessionUseCase(instance, sessionUseCaseProvider.get());
        injectAccountManager(instance, accountManagerProvider.get());
        injectLocalFeatureToggleRepository(instance, featureToggleRepositoryProvider.get());
        injectLocalRiderConfigurationRepository(instance, riderConfigurationRepositoryProvider.get());
        injectUserPhotoRepository(instance, userPhotoRepositoryProvider.get());
    }

    /**
     * Writes the fragment field directly, so that field must be visible to this class from the
     * same package.
     */
    public static void injectAccountDataManager(NavigationDrawerFragment instance, AccountManager accountDataManager) {
        instance.accountDataManager = accountDataManager;
    }

    public static void injectUnreadMessagesCountUseCase(NavigationDrawerFragment instance, GetUnreadMessagesCountUseCase unreadMessagesCountUseCase) {
        instance.unreadMessagesCountUseCase = unreadMessagesCountUseCase;
    }

    /**
     * The GetUserIdUseCase is stored in the field named authenticationRepository.
     */
    public static void injectAuthenticationUseCase(NavigationDrawerFragment instance, GetUserIdUseCase authenticationUseCase) {
        instance.authenticationRepository = authenticationUseCase;
    }

    /**
     * The IsUserAuthenticatedUseCase is stored in the field named authenticationState.
     */
    public static void injectSessionUseCase(NavigationDrawerFragment instance, IsUserAuthenticatedUseCase sessionUseCase) {
        instance.authenticationState = sessionUseCase;
    }

    /**
     * The AccountRepository goes into accountManager, separate from the AccountManager held in
     * accountDataManager.
     */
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
