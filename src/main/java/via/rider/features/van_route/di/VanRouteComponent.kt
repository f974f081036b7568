/*
 * Looks up the van route controller from the Hilt graph for callers holding only a Context.
 */
package via.rider.features.van_route.di

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.features.van_route.VanRouteController

interface VanRouteComponent {
    val vanRouteManager: VanRouteController

    companion object {
        @JvmStatic
        fun provide(context: Context): VanRouteController {
            // Uses the application context, so any Context resolves through the application-level
            // entry point.
            return EntryPoints.get(context.applicationContext, VanRouteComponent::class.java).vanRouteManager
        }
    }
}
