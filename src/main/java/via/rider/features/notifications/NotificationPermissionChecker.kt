/*
 * Checks whether the app may post notifications and, on Android 13 and later, asks for the
 * notification permission when notifications are off. The check goes through the injected
 * NotificationManagerCompat. The request is handed to the permission manager of a RiderActivity,
 * and the granted or denied permission sets it reports back are only logged at debug level.
 */
package via.rider.features.notifications

import android.app.Activity
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import via.rider.activities.RiderActivity
import via.rider.infra.logging.ViaLogger
import via.rider.util.ViaPermission

class NotificationPermissionChecker(private val notificationManagerCompat: NotificationManagerCompat) :
    NotificationsManager {

    companion object {
        private val logger = ViaLogger.getLogger(NotificationPermissionChecker::class.java)

        private fun logGrantedPermissions(grantedPermissions: Set<ViaPermission>) {
            logger.debug("grantedPermissions: $grantedPermissions")
        }

        private fun logDeniedPermissions(deniedPermissions: Set<ViaPermission>) {
            logger.debug("deniedPermissions: $deniedPermissions")
        }
    }

    override fun areNotificationsEnabled(): Boolean {
        return notificationManagerCompat.areNotificationsEnabled()
    }

    /**
     * Does nothing below API 33 or when notifications are already enabled. An activity that is not
     * a RiderActivity is also skipped silently, so no prompt is shown.
     */
    override fun requestNotificationPermission(activity: Activity) {
        // On API 33 and up, prompt the user for permission if notifications are disabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val isNotificationsEnabled = areNotificationsEnabled()

            logger.debug(
                String.format(
                    "Notifications Enabled state is: %s",
                    isNotificationsEnabled
                )
            )

            if (!isNotificationsEnabled) {
                // Request the notification permission
                if (activity is RiderActivity) {
                    // The first lambda receives the set of granted permissions and the second the
                    // set of denied ones. Neither lambda changes any state here.
                    activity.permissionManager.requestPermissions(
                        arrayOf(
                            ViaPermission.Notification
                        ),
                        // SUCCESS CALL_BACK
                        {
                            logGrantedPermissions(it)
                        },
                        // FAILURE CALL_BACK
                        {
                            logDeniedPermissions(it)
                        })
                }
            }
        }
    }
}
