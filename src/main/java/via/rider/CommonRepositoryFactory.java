/*
 * Supplies a CommonDataRepository to Dagger from four dependencies: a Context, a CityManager, an
 * AccountRepository and an IsUserJwtAuthenticatedUseCase. get() resolves each provider in that
 * order and hands the results, with the AppModule, to the static provideCommonRepository. That
 * method calls the module's provideCommonRepositoryDevice and rejects a null result. No instance
 * is kept between calls.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.account.AccountRepository;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.features.common.repository.CommonDataRepository;

public final class CommonRepositoryFactory implements dagger.internal.Factory<CommonDataRepository> {
    private final AppModule module;
    private final Provider<Context> contextProvider;
    private final Provider<CityManager> cityManagerProvider;
    private final Provider<AccountRepository> accountRepositoryProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider;

    /**
     * The four providers are stored unresolved, and none is called until get(), so building this
     * factory creates none of its dependencies.
     */
    public CommonRepositoryFactory(AppModule module, Provider<Context> contextProvider, Provider<CityManager> cityManagerProvider, Provider<AccountRepository> accountRepositoryProvider, Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.cityManagerProvider = cityManagerProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.isUserJwtAuthenticatedUseCaseProvider = isUserJwtAuthenticatedUseCaseProvider;
    }

    @Override
    public CommonDataRepository get() {
        // Java evaluates the arguments left to right, so a provider that throws stops the
        // providers after it from being called.
        return provideCommonRepository(module, contextProvider.get(), cityManagerProvider.get(), accountRepositoryProvider.get(), isUserJwtAuthenticatedUseCaseProvider.get());
    }

    public static CommonDataRepository provideCommonRepository(AppModule module, Context context, CityManager cityManager, AccountRepository accountRepository, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        // The module method used is provideCommonRepositoryDevice. If it returns null,
        // checkNotNullFromProvides throws a NullPointerException instead of handing null to the
        // injection site.
        return Preconditions.checkNotNullFromProvides(module.provideCommonRepositoryDevice(context, cityManager, accountRepository, isUserJwtAuthenticatedUseCase));
    }
}
