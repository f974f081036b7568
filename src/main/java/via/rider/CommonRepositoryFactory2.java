package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.common.repository.RemoteRiderConfigurationRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.account.AccountRepository;
import via.rider.util.ClientUtil;

public final class CommonRepositoryFactory2 implements Factory<RemoteRiderConfigurationRepository> {
    /**
     * Builds the remote rider configuration repository from the account, city, client utility and
     * JWT check. These four reach AppModule in exactly this order.
     */
    public static RemoteRiderConfigurationRepository provideCommonRepository(AppModule appModule, AccountRepository accountRepository, CityManager cityManager, ClientUtil clientUtil, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        return Preconditions.d(appModule.provideCommonRepositoryGroup(accountRepository, cityManager, clientUtil, isUserJwtAuthenticatedUseCase));
    }
}
