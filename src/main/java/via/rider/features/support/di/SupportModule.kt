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

/**
 * Plain factory functions with no caching, so each call returns a new instance built from the
 * arguments given.
 */
class SupportModule {
    /**
     * Builds a new SupportEmailSender on every call and passes the log archiver through as
     * compressLogsUseCase.
     */
    fun provideSupportNavigator(
        activity: Activity,
        viaRiderApplication: ViaRiderApplication,
        getSupportEmailUseCase: GetSupportEmailUseCase,
        compressLogsUseCase: LogArchiver,
        isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
        getUserIdUseCase: GetUserIdUseCase
    ): SupportEmailSender {
        return SupportEmailSender(
            activity,
            viaRiderApplication,
            getSupportEmailUseCase,
            compressLogsUseCase,
            isUserAuthenticatedUseCase,
            getUserIdUseCase
        )
    }

    fun provideGetSupportEmailUseCase(localRiderConfigurationRepository: LocalRiderConfigurationRepository): GetSupportEmailUseCase {
        return GetSupportEmailUseCase(localRiderConfigurationRepository)
    }

    /**
     * The archiver is built from the Application, not from an Activity.
     */
    fun provideCompressLogsUseCase(application: Application): LogArchiver {
        return LogArchiver(application)
    }
}
