package via.rider.features.trip_details.ui

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.analytics.AnalyticsEventFactory

/**
 * Gives the trip details composables, which are not injected, the factory of the book-ride event.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface BookRideAnalyticsEntryPoint {
    fun bookRideAnalytics(): AnalyticsEventFactory

    companion object {
        fun get(context: Context): BookRideAnalyticsEntryPoint =
            EntryPoints.get(context.applicationContext, BookRideAnalyticsEntryPoint::class.java)
    }
}
