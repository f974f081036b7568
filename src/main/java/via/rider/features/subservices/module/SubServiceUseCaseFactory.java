/*
 * Supplies ResolveSubServicesUseCase instances to the dependency graph by handing resolved
 * dependencies to SubServiceModule.provideSubServiceUseCase. The five providers are resolved only
 * when get() runs, not at construction, so each call pulls whatever the graph offers at that
 * moment. The static create method does the same construction for callers that already hold the
 * dependencies. A null result from the module is rejected in both paths.
 */
package via.rider.features.subservices.module;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.account.data_manager.AccountManager;
import via.rider.features.debug.settings.repository.DevSettingsRepository;
import via.rider.features.subservices.repository.SubServiceRepository;
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase;
import via.rider.repository.LocalRiderConfigurationRepository;

public final class SubServiceUseCaseFactory implements Factory<ResolveSubServicesUseCase> {
    private final SubServiceModule subServiceModule;
    private final Provider<Resources> resourcesProvider;
    private final Provider<AccountManager> accountManagerProvider;
    /**
     * This provider yields the local rider configuration repository, which is passed into the
     * module method's remote configuration parameter.
     */
    private final Provider<LocalRiderConfigurationRepository> remoteConfigRepositoryProvider;
    private final Provider<SubServiceRepository> subServiceRepositoryProvider;
    private final Provider<DevSettingsRepository> devSettingsRepositoryProvider;

    public SubServiceUseCaseFactory(SubServiceModule subServiceModule, Provider<Resources> resourcesProvider, Provider<AccountManager> accountManagerProvider, Provider<LocalRiderConfigurationRepository> remoteConfigRepositoryProvider, Provider<SubServiceRepository> subServiceRepositoryProvider, Provider<DevSettingsRepository> devSettingsRepositoryProvider) {
        this.subServiceModule = subServiceModule;
        this.resourcesProvider = resourcesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.remoteConfigRepositoryProvider = remoteConfigRepositoryProvider;
        this.subServiceRepositoryProvider = subServiceRepositoryProvider;
        this.devSettingsRepositoryProvider = devSettingsRepositoryProvider;
    }

    @Override
    public ResolveSubServicesUseCase get() {
        // The providers are resolved in the module method's parameter order. The module itself is
        // passed as is, not through a provider.
        return create(subServiceModule, resourcesProvider.get(), accountManagerProvider.get(), remoteConfigRepositoryProvider.get(), subServiceRepositoryProvider.get(), devSettingsRepositoryProvider.get());
    }

    public static ResolveSubServicesUseCase create(
            SubServiceModule subServiceModule,
            Resources resources,
            AccountManager accountManager,
            LocalRiderConfigurationRepository remoteConfigRepository,
            SubServiceRepository subServiceRepository,
            DevSettingsRepository devSettingsRepository) {
        // checkNotNullFromProvides throws NullPointerException if the module method returns null,
        // so no caller receives a null use case.
        return Preconditions.checkNotNullFromProvides(subServiceModule.provideSubServiceUseCase(resources, accountManager, remoteConfigRepository, subServiceRepository, devSettingsRepository));
    }
}
