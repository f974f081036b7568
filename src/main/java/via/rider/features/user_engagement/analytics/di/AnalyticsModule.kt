/*
 * Hilt module that binds two application-wide singletons. The tracker wraps the manager built by
 * InitAnalyticsManagerUseCase. The consent manager comes from ConsentManagerFactory, fed with the
 * package name and the stored rider consent. Each is built once, on first request.
 */
package via.rider.features.user_engagement.analytics.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.usecase.ConsentManagerFactory
import via.rider.analytics.usecase.InitAnalyticsManagerUseCase
import via.sdk.consentmanager.ConsentManager

@Module
@InstallIn(SingletonComponent::class)
class AnalyticsModule {

	/**
	 * One analytics manager for the application.
	 */
	@Provides
	@Singleton
	fun provideAnalyticsTracker(
		initAnalyticsManagerUseCase: InitAnalyticsManagerUseCase
	): AnalyticsTracker {
		return AnalyticsTracker(
			initAnalyticsManagerUseCase.createAnalyticsManager()
		)
	}

	/**
	 * One consent manager for the application. riderConsent is null when no account response is
	 * stored.
	 */
	@Provides
	@Singleton
	fun provideConsentManager(
		app: ViaRiderApplication,
		accountManager: AccountManager
	): ConsentManager {
		val packageName = app.packageName
		// This is read only when the singleton is first built, so consent stored later does not
		// reach this instance.
		val riderConsent =
			accountManager.getData().accountResponse?.riderConsent

		val consentManagerFactory =
			ConsentManagerFactory(
				packageName,
				riderConsent
			)
		// The factory needs the application as well as its package name to create the manager.
		return consentManagerFactory.createConsentManager(app)
	}
}
