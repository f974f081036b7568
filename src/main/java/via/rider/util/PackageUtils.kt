/*
 * Reports whether another app is installed, by asking the package manager for its package info.
 */
package via.rider.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        // Only NameNotFoundException is treated as "not installed".
        false
    }
}
