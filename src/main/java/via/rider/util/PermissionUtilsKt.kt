/*
 * Maps between OS permission strings and ViaPermission entries, checks whether a context holds a
 * ViaPermission, and shows a yes/no dialog whose Yes opens the app's settings screen.
 */
@file:JvmName("PermissionUtilsKt")

package via.rider.util

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import via.rider.activities.RiderActivity
import via.rider.activities.common.openAppSettings
import via.rider.infra.R

fun toPermissions(permissions: Set<String>) = mapToPermissions(permissions)

/**
 * A ViaPermission with no OS permissions counts as held; otherwise every one of its OS permissions
 * must be granted.
 */
fun Context.hasPermission(viaPermission: ViaPermission): Boolean {
    if (viaPermission.appPermissions.isNullOrEmpty()) return true
    viaPermission.appPermissions.forEach {
        if (ContextCompat.checkSelfPermission(
                this,
                it
            ) != PackageManager.PERMISSION_GRANTED
        ) return false
    }
    return true
}

/**
 * Yes goes to onYesClicked, which opens app settings; the No handler does nothing.
 */
fun RiderActivity.showConfirmDialog(message: String) = DialogUtils.showDialogWithButtons(
    this,
    message,
    getString(R.string.yes),
    { dialog, which -> onYesClicked(this, dialog, which) },
    getString(R.string.no),
    ::onNoClicked,
    true,
)

private fun onYesClicked(
    activity: RiderActivity,
    dialog: DialogInterface,
    which: Int,
) {
    activity.openAppSettings()
}

private fun onNoClicked(
    dialog: DialogInterface,
    which: Int,
) {
    // Do nothing
}

private fun mapToPermissions(permissions: Set<String>): Set<ViaPermission> {
    return buildList {
        permissions.forEach {
            // Picks the first entry, in declaration order, that lists this string. Strings that
            // match no entry are dropped, and duplicates collapse in the set.
            val viaPermission = ViaPermission.entries.firstOrNull { permission ->
                permission.appPermissions.contains(it)
            }
            if (viaPermission != null) {
                add(viaPermission)
            }
        }
    }.toSet()
}

fun RiderActivity.showPermissionSettingsPrompt(message: String) = showConfirmDialog(message)
