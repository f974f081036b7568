package via.rider;

import dagger.internal.i;

import via.rider.account.AccountRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.features.common.repository.CityRepository;
import via.rider.util.ClientUtil;

public final class CommonRepositoryFactory3 implements dagger.internal.e<CityRepository> {
  /**
   * The method name says common repository, but the return type is CityRepository. All four
   * arguments go to the module unchanged and in the same order.
   */
  public static CityRepository provideCommonRepository(AppModule instance, AccountRepository accountRepository, IsUserJwtAuthenticatedUseCase isJwtAuthenticated, CityManager citiesManager, ClientUtil clientUtil) {
    return i.d(instance.provideCommonRepository(accountRepository, isJwtAuthenticated, citiesManager, clientUtil));
  }
}
