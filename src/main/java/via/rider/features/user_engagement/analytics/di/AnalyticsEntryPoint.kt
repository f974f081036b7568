/*
 * Hilt entry point that hands the singleton AnalyticsTracker and ConsentManager to code that
 * cannot receive injection. get() resolves it from the application instance, so it works only once
 * that instance exists.
 */
package via.rider.features.user_engagement.analytics.di

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.sdk.consentmanager.ConsentManager

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AnalyticsEntryPoint {
	fun analyticsTracker(): AnalyticsTracker
	fun consentManager(): ConsentManager

	companion object {
		@JvmStatic
		fun get(): AnalyticsEntryPoint =
			EntryPoints.get(
				ViaRiderApplication.getInstance(),
				AnalyticsEntryPoint::class.java,
			)
	}
}
