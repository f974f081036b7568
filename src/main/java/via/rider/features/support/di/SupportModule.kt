/*
 * Supplies Hilt, for each activity, the support email sender along with the support-email lookup
 * and log archiver it needs. The sender is built from the current activity, the application
 * object, the two objects provided here and two authentication use cases injected from elsewhere.
 * None of these providers is scoped, so each injection builds a new instance.
 */
package via.rider.features.support.di

import android.app.Activity
import android.app.Application

import via.rider.ViaRiderApplication
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.support.GetSupportEmailUseCase
import via.rider.features.support.LogArchiver
import via.rider.features.support.SupportEmailSender
import via.rider.repository.LocalRiderConfigurationRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent

@Module
@InstallIn(ActivityComponent::class)
class SupportModule {
    @Provides
    fun provideSupportNavigator(
        activity: Activity,
        viaRiderApplication: ViaRiderApplication,
        getSupportEmailUseCase: GetSupportEmailUseCase,
        compressLogsUseCase: LogArchiver,
        isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
        getUserIdUseCase: GetUserIdUseCase
    ): SupportEmailSender {
        // Arguments are passed by position, so their order must follow the SupportEmailSender
        // constructor.
        return SupportEmailSender(
            activity,
            viaRiderApplication,
            getSupportEmailUseCase,
            compressLogsUseCase,
            isUserAuthenticatedUseCase,
            getUserIdUseCase
        )
    }

    @Provides
    fun provideGetSupportEmailUseCase(localRiderConfigurationRepository: LocalRiderConfigurationRepository): GetSupportEmailUseCase {
        return GetSupportEmailUseCase(localRiderConfigurationRepository)
    }

    @Provides
    fun provideCompressLogsUseCase(application: Application): LogArchiver {
        return LogArchiver(application)
    }
}
