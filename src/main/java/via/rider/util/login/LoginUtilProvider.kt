/*
 * Exposes LoginUtil through a Hilt entry point, letting non-injected code fetch it from the
 * application component via get() or provide(context).
 */
package via.rider.util.login

import android.content.Context

import dagger.hilt.EntryPoints

import via.rider.ViaRiderApplication

interface LoginUtilProvider {

    fun getLoginUtil(): LoginUtil

    companion object {

        @JvmStatic
        fun get(): LoginUtilProvider = provide()

        @JvmStatic
        fun provide(context: Context = ViaRiderApplication.getInstance()): LoginUtilProvider {
            return EntryPoints.get(context.applicationContext, LoginUtilProvider::class.java)
        }
    }
}
