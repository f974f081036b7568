/*
 * Extension functions on RiderActivity that build system intents to place a phone call or open
 * this app's notification or detail settings, plus two permission requests that fall back to those
 * settings screens when refused. Each helper starts its intent directly from the activity.
 */
@file:JvmName("ActivityIntentsKt")

package via.rider.activities.common

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import via.rider.activities.RiderActivity
import via.rider.util.ViaPermission
import via.rider.util.hasPermission

fun RiderActivity.startPhoneCall(phoneNumber: String) {
    // With the call-phone permission the number is dialed at once; without it the dialer opens
    // with the number filled in, which needs no permission.
    val phontIntentAction = if (hasPermission(ViaPermission.CallPhone)) Intent.ACTION_CALL else Intent.ACTION_DIAL
    val intent = Intent(phontIntentAction, Uri.parse("tel:$phoneNumber"))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

fun RiderActivity.openNotificationSettings() {
    val notificationSettingsIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        // The package name tells the settings screen which app's notifications to show.
        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        putExtra(Settings.EXTRA_CHANNEL_ID, Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
    }

    startActivity(notificationSettingsIntent)
}

fun RiderActivity.openAppSettings() {
    // The package: URI selects this app's details page; without it the settings screen could not
    // tell which app to show.
    val appSettingsIntent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:$packageName")
    )
        .addCategory(Intent.CATEGORY_DEFAULT)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    startActivity(appSettingsIntent)
}

/** Asks for the notification permission; when it is refused, opens the app's notification settings. */
fun RiderActivity.requestNotificationPermission() =
    permissionManager.requestPermissions(arrayOf(ViaPermission.Notification), {}, { openNotificationSettings() })

/** Asks for the location permission; when it is refused, opens the app's settings. */
fun RiderActivity.requestLocationPermission() =
    permissionManager.requestPermissions(arrayOf(ViaPermission.Location), {}, { openAppSettings() })
