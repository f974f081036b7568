/*
 * Hilt entry point that lets code outside injection, including Java, fetch GetUserIdUseCase from
 * the application component.
 */
package via.rider.features.authentication.domain

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.ViaRiderApplication

interface AuthenticationServiceProvider {
    fun getService(): GetUserIdUseCase

    companion object {
        @JvmStatic
        @JvmOverloads
        fun get(context: Context = ViaRiderApplication.getInstance()): GetUserIdUseCase =
            EntryPoints.get(context, AuthenticationServiceProvider::class.java).getService()

        /**
         * Returns the entry point itself rather than the use case, so callers call getService() on
         * it; it is looked up again on every access.
         */
        @JvmStatic
        val instance: AuthenticationServiceProvider
            get() = EntryPoints.get(ViaRiderApplication.getInstance(), AuthenticationServiceProvider::class.java)
    }
}
