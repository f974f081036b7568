/*
 * Supplies RemoteRiderConfigurationRepository by resolving the account repository, city manager,
 * client util and JWT-authentication use case, then calling AppModule.provideCommonRepositoryGroup
 * with them. The method names speak of a repository group, but the result type is this single
 * configuration repository. The ClientUtil comes from whatever binding backs clientUtilProvider,
 * such as ViaUtilFactory. Each get() resolves all four providers anew and delegates once.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.common.repository.RemoteRiderConfigurationRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.account.AccountRepository;
import via.rider.util.ClientUtil;

public final class RemoteRiderConfigurationRepositoryFactory implements Factory<RemoteRiderConfigurationRepository> {
    private final AppModule appModule;
    private final Provider<AccountRepository> accountRepositoryProvider;
    private final Provider<CityManager> cityManagerProvider;
    private final Provider<ClientUtil> clientUtilProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider;

    /**
     * Only stores the module and providers; no dependency is created until get().
     */
    public RemoteRiderConfigurationRepositoryFactory(AppModule appModule, Provider<AccountRepository> accountRepositoryProvider, Provider<CityManager> cityManagerProvider, Provider<ClientUtil> clientUtilProvider, Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider) {
        this.appModule = appModule;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.cityManagerProvider = cityManagerProvider;
        this.clientUtilProvider = clientUtilProvider;
        this.isUserJwtAuthenticatedUseCaseProvider = isUserJwtAuthenticatedUseCaseProvider;
    }

    @Override
    public RemoteRiderConfigurationRepository get() {
        // Arguments are evaluated left to right, so accountRepositoryProvider is resolved first.
        // An exception from any provider stops the ones after it and the module call.
        return provideCommonRepositoryGroup(appModule, accountRepositoryProvider.get(), cityManagerProvider.get(), clientUtilProvider.get(), isUserJwtAuthenticatedUseCaseProvider.get());
    }

    public static RemoteRiderConfigurationRepository provideCommonRepositoryGroup(AppModule appModule, AccountRepository accountRepository, CityManager cityManager, ClientUtil clientUtil, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        // A null repository from the module becomes a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(appModule.provideCommonRepositoryGroup(accountRepository, cityManager, clientUtil, isUserJwtAuthenticatedUseCase));
    }
}
