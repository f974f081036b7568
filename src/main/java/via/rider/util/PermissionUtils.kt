package via.rider.util

import android.content.Context

object PermissionUtils {
    @JvmStatic
    fun hasPermission(context: Context, permission: ViaPermission): Boolean = context.hasPermission(permission)
}
