package via.rider.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    /** True when every OS permission behind [permission] is granted; one with none counts as granted. */
    @JvmStatic
    fun hasPermission(context: Context, permission: ViaPermission): Boolean =
        permission.appPermissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
