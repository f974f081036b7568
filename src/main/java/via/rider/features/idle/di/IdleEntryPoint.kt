/*
 * Exposes the singleton-scoped IdleErrorPresenter to callers that Hilt cannot inject directly,
 * through an entry point looked up from a Context.
 */
package via.rider.features.idle.di

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.features.idle.IdleErrorPresenter

@EntryPoint
@InstallIn(SingletonComponent::class)
interface IdleEntryPoint {
    val idleComponent: IdleErrorPresenter

    companion object {
        @JvmStatic
        fun getEntryPoint(context: Context): IdleEntryPoint {
            // Callers use getEntryPoint(context).idleComponent, and @JvmStatic lets Java call it
            // without the Companion.
            return EntryPoints.get(context, IdleEntryPoint::class.java)
        }
    }
}
