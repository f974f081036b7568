package via.rider.features.force_update.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase
import via.rider.features.force_update.mapper.ForceUpdateDialogMapper
import via.rider.features.force_update.repository.ForceUpdateLocalRepository
import via.rider.features.force_update.use_case.ForceUpdateCheckUseCase
import via.rider.features.force_update.use_case.ForceUpdateStateUseCase
import via.rider.features.force_update.use_case.ForceUpdateUseCase
import via.rider.features.force_update.use_case.RecommendedForceUpdateLaterUseCase

@Module
@InstallIn(SingletonComponent::class)
object ForceUpdateModule {
    @Provides
    @Singleton
    fun provideForceUpdateCheckUseCase(
        @ApplicationContext context: Context,
        forceUpdateLocalRepository: ForceUpdateLocalRepository,
        readFeatureToggleUseCase: ReadFeatureToggleUseCase,
    ) = ForceUpdateCheckUseCase(
        ForceUpdateStateUseCase(
            forceUpdateLocalRepository,
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            readFeatureToggleUseCase,
        )
    )

    @Provides
    fun provideForceUpdateUseCase(
        @ApplicationContext context: Context,
        forceUpdateCheckUseCase: ForceUpdateCheckUseCase,
        forceUpdateLocalRepository: ForceUpdateLocalRepository,
        tracker: AnalyticsTracker,
        getUserIdUseCase: GetUserIdUseCase,
    ) = ForceUpdateUseCase(
        forceUpdateCheckUseCase,
        ForceUpdateDialogMapper(
            context,
            context.applicationInfo.loadLabel(context.packageManager).toString(),
            RecommendedForceUpdateLaterUseCase(forceUpdateLocalRepository, forceUpdateCheckUseCase),
            tracker,
            getUserIdUseCase,
        ),
    )
}
