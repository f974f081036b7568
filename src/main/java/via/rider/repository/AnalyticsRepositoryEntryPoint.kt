/*
 * Hilt entry point into the singleton component that lets code outside constructor injection fetch
 * the AnalyticsRepository. This includes Java code, through the static no-argument overload.
 */
package via.rider.repository

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AnalyticsRepositoryEntryPoint {
    fun analyticsRepository(): AnalyticsRepository

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getAnalyticsRepository(context: Context = ViaRiderApplication.getInstance()): AnalyticsRepository {
            val hiltEntryPoint = EntryPoints.get(
                context,
                AnalyticsRepositoryEntryPoint::class.java
            )
            return hiltEntryPoint.analyticsRepository()
        }
    }
}
