/*
 * Hilt entry point that lets code outside injection, including Java through the static companion
 * methods, fetch IsUserAuthenticatedUseCase from the application component.
 */
package via.rider.features.authentication.domain

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.ViaRiderApplication

interface AuthenticationRepositoryProvider {
    fun getRepository(): IsUserAuthenticatedUseCase

    companion object {
        /**
         * Defaults to the application instance, so callers without a Context still reach the
         * application component.
         */
        @JvmStatic
        @JvmOverloads
        fun get(context: Context = ViaRiderApplication.getInstance()): IsUserAuthenticatedUseCase =
            EntryPoints.get(context, AuthenticationRepositoryProvider::class.java).getRepository()

        /**
         * Equivalent to get() with the default context.
         */
        @JvmStatic
        fun getInstance(): IsUserAuthenticatedUseCase = get()
    }
}
