/*
 * Maps each permission the app asks for to the Android permissions behind it.
 */
package via.rider.util

import android.Manifest
import android.os.Build

/** App-level permissions, each standing for the OS permissions it needs. */
enum class ViaPermission(val appPermissions: List<String>) {
    /**
     * PermissionUtils requires every entry to be granted, so both fine and coarse location are
     * needed.
     */
    Location(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)),
    Camera(listOf(Manifest.permission.CAMERA)),
    CallPhone(listOf(Manifest.permission.CALL_PHONE)),
    /**
     * Below API 33 the list is empty, so the permission counts as granted there.
     */
    Notification(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()
    ),
}
