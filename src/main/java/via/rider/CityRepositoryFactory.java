/*
 * Assembles the CityRepository from four dependencies: the account repository, the
 * JWT-authentication check, the city manager and the client utility. get() pulls each one from its
 * provider and hands them, in that order, to AppModule.provideCommonRepository. The static method
 * is the one place that calls the module and applies the null check, so get() and any direct
 * caller share that behaviour. No instance is cached here, and every get() pulls fresh values from
 * all four providers.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.account.AccountRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.features.common.repository.CityRepository;
import via.rider.util.ClientUtil;

public final class CityRepositoryFactory implements dagger.internal.Factory<CityRepository> {
  private final AppModule instance;
  private final Provider<AccountRepository> accountRepositoryProvider;
  private final Provider<IsUserJwtAuthenticatedUseCase> isJwtAuthenticatedProvider;
  private final Provider<CityManager> citiesManagerProvider;
  private final Provider<ClientUtil> clientUtilProvider;

  public CityRepositoryFactory(AppModule instance, Provider<AccountRepository> accountRepositoryProvider, Provider<IsUserJwtAuthenticatedUseCase> isJwtAuthenticatedProvider, Provider<CityManager> citiesManagerProvider, Provider<ClientUtil> clientUtilProvider) {
    this.instance = instance;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.isJwtAuthenticatedProvider = isJwtAuthenticatedProvider;
    this.citiesManagerProvider = citiesManagerProvider;
    this.clientUtilProvider = clientUtilProvider;
  }

  @Override
  public CityRepository get() {
    // The four provider calls run left to right, so one that throws stops the rest from being
    // resolved and the module is never called.
    return provideCommonRepository(instance, accountRepositoryProvider.get(), isJwtAuthenticatedProvider.get(), citiesManagerProvider.get(), clientUtilProvider.get());
  }

  /**
   * Parameters pass straight through in the order the module method takes them; keep both in step
   * when adding a dependency.
   */
  public static CityRepository provideCommonRepository(AppModule instance, AccountRepository accountRepository, IsUserJwtAuthenticatedUseCase isJwtAuthenticated, CityManager citiesManager, ClientUtil clientUtil) {
    return Preconditions.checkNotNullFromProvides(instance.provideCommonRepository(accountRepository, isJwtAuthenticated, citiesManager, clientUtil));
  }
}
