/*
 * A Hilt entry point that gives code without injection access to the NotificationsManager binding.
 * getEntryPoint looks the component up from the application instance unless another context is
 * passed.
 */
package via.rider.features.notifications

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.ViaRiderApplication

interface NotificationsEntryPoint {
    fun getNotificationPermissionGate(): NotificationsManager

    companion object {
        fun getEntryPoint(
            context: Context = ViaRiderApplication.getInstance()
        ): NotificationsEntryPoint {
            return EntryPoints.get(context, NotificationsEntryPoint::class.java)
        }
    }
}
