/*
 * Requests the notification permission through the notifications entry point's gate on TIRAMISU
 * and newer; older versions log and return early.
 */
package via.rider.features.permissions

import android.app.Activity
import android.os.Build
import via.rider.features.notifications.NotificationsEntryPoint
import via.rider.infra.logging.ViaLogger

class NotificationPermissionChecker {
    private val logger = ViaLogger.getLogger(NotificationPermissionChecker::class.java)

    /**
     * The gate is fetched before the version check, so it is looked up on every call.
     */
    fun ensureNotificationsEnabled(activity: Activity) {
        val notificationsManager =
            NotificationsEntryPoint.getEntryPoint().getNotificationPermissionGate()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            logger.verbose(String.format("Notifications are always enabled for Android 12 or lower"))
            return
        }

        notificationsManager.requestNotificationPermission(activity)
    }
}
