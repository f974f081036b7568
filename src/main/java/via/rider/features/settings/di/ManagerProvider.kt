/*
 * Hilt entry point that exposes the BaseServerSettings manager; createManager looks it up from the
 * given context, by default the application instance, without constructor injection.
 */
package via.rider.features.settings.di

import android.content.Context
import dagger.hilt.EntryPoints
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication
import via.rider.managers.BaseServerSettings

interface ManagerProvider {
    fun getManager(): BaseServerSettings

    companion object FACTORY {
        @JvmStatic
        fun createManager(context: Context = ViaRiderApplication.getInstance()): BaseServerSettings {
            return EntryPoints.get(context, ManagerProvider::class.java)
                .getManager()
        }
    }
}
