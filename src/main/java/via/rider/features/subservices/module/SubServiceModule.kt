/*
 * Tells Hilt how to build the sub service use case, repositories, local cache and mapper in the
 * application-wide component. The repository is built from the local cache, mapper, account
 * manager, reader configuration and a background scope. The use case draws on that repository
 * together with account, configuration and developer settings. Providers marked reusable may hand
 * out a cached or a new instance, so callers must not rely on getting the same object.
 */
package via.rider.features.subservices.module

import android.content.res.Resources
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import hinwech.neumunster.R
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.features.debug.settings.repository.DevSettingsRepository
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.subservices.mapper.SubServiceModelMapper
import via.rider.features.subservices.repository.LegacySubServiceSelectorRepository
import via.rider.features.subservices.repository.SubServiceLocalCache
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase
import via.rider.repository.LocalRiderConfigurationRepository

@Module
@InstallIn(SingletonComponent::class)
class SubServiceModule {

    /**
     * The default developer override value is read from a string resource each time the use case
     * is built.
     */
    @Reusable
    @Provides
    fun provideSubServiceUseCase(
        resources: Resources,
        accountManager: AccountManager,
        configurationRepository: LocalRiderConfigurationRepository,
        subServiceRepository: SubServiceRepository,
        devSettingsRepository: DevSettingsRepository,
    ): ResolveSubServicesUseCase = ResolveSubServicesUseCase(
        defaultDevOverrideSubService = resources.getString(R.string.default_sub_service),
        accountManager = accountManager,
        configurationRepository = configurationRepository,
        subServiceRepository = subServiceRepository,
        devSettingsRepository = devSettingsRepository,
    )

    @Reusable
    @Provides
    fun provideSubServiceDataStore(): LegacySubServiceSelectorRepository = LegacySubServiceSelectorRepository(
        ViaRiderApplication.getInstance(),
    )

    @Reusable
    @Provides
    fun provideSubServiceLocalCache(): SubServiceLocalCache = SubServiceLocalCache(
        ViaRiderApplication.getInstance(),
    )

    /**
     * Kept as a single instance, so every consumer, including those reached through
     * SubServiceProvider, shares one repository.
     */
    @Singleton
    @Provides
    fun provideSubServiceRepository(
        subServiceLocalCache: SubServiceLocalCache,
        accountManager: AccountManager,
        flexityConfig: FlexityReaderConfigRepository,
        subServiceModelMapper: SubServiceModelMapper,
        backgroundScope: CoroutineScope,
    ): SubServiceRepository = SubServiceRepository(
        subServiceLocalCache,
        accountManager,
        flexityConfig,
        subServiceModelMapper,
        backgroundScope,
    )

    @Reusable
    @Provides
    fun provideSubServiceModelMapper(): SubServiceModelMapper = SubServiceModelMapper()
}
