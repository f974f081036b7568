/*
 * Hilt entry point that gives code outside injection the AnalyticsSession from the singleton
 * component. get() looks it up through the given context, which defaults to the application
 * instance.
 */
package via.rider.features.user_engagement.analytics.di

import android.content.Context

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.user_engagement.analytics.AnalyticsSession

@EntryPoint
@InstallIn(SingletonComponent::class)
interface UserEngagementEntryPoint {
	fun getAnalytics(): AnalyticsSession

	companion object {
		fun get(
			context: Context = ViaRiderApplication.getInstance()
		): UserEngagementEntryPoint =
			EntryPoints.get(
				context,
				UserEngagementEntryPoint::class.java,
			)
	}
}
