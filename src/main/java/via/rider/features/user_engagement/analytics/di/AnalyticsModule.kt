package via.rider.features.user_engagement.analytics.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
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
	 * Unscoped, so each injection wraps a freshly created analytics manager.
	 */
	@Provides
	fun provideAnalyticsTracker(
		initAnalyticsManagerUseCase: InitAnalyticsManagerUseCase
	): AnalyticsTracker {
		return AnalyticsTracker(
			initAnalyticsManagerUseCase.createAnalyticsManager()
		)
	}

	/**
	 * Unscoped, so the account's consent is read again for each injection. riderConsent is null
	 * when no account response is stored.
	 */
	@Provides
	fun provideConsentManager(
		app: ViaRiderApplication,
		accountManager: AccountManager
	): ConsentManager {
		val packageName = app.packageName
		val riderConsent =
			accountManager.getData().accountResponse?.riderConsent

		val consentManagerFactory =
			ConsentManagerFactory(
				packageName,
				riderConsent
			)
		return consentManagerFactory.createConsentManager(app)
	}
}
