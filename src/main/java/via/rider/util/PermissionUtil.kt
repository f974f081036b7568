/*
 * Delegates the permission check to PermissionUtils.
 */
package via.rider.util

import android.content.Context

object PermissionUtil {
    @JvmStatic
    fun hasPermission(context: Context, permission: ViaPermission): Boolean = PermissionUtils.hasPermission(context, permission)
}
