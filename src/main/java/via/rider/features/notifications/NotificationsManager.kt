package via.rider.features.notifications

import android.app.Activity

/** Whether the rider gets the app's notifications, and asking for them where they are off. */
interface NotificationsManager {
    fun areNotificationsEnabled(): Boolean

    fun requestNotificationPermission(activity: Activity)
}
