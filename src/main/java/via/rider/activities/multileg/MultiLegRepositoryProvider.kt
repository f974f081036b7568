/*
 * Lets code outside Hilt injection reach the MultiLegRepository by looking this interface up as a
 * Hilt entry point.
 */
package via.rider.activities.multileg

import android.content.Context
import dagger.hilt.EntryPoints
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

interface MultiLegRepositoryProvider {

    val multiLegRepository: MultiLegRepository

    companion object {
        /**
         * Shortcut that resolves the entry point against the application instance.
         */
        @JvmStatic
        fun get(): MultiLegRepositoryProvider {
            return getInstance()
        }

        @JvmStatic
        fun getInstance(context: Context = ViaRiderApplication.getInstance()): MultiLegRepositoryProvider {
            // The lookup uses applicationContext, so any Context passed in reaches the same
            // application-level component.
            return EntryPoints.get(
                context.applicationContext,
                MultiLegRepositoryProvider::class.java
            )
        }
    }
}
