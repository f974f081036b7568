/*
 * Decides whether the app's installer package matches the Google Play store package, logging the
 * installer name found either way. The name is read through the PackageManager call that suits the
 * running API level, then compared with the single AppInstaller entry.
 */
package via.analytics.tracker.usecases

import android.content.Context
import android.os.Build
import via.analytics.tracker.base.AnalyticsLogger

class IsAuthorizedInstallerUseCase(
    private val logger: AnalyticsLogger,
) {
    fun isInstalledFromPlayStore(context: Context): Boolean {
        // Check if app was installed through play store (vending)
        val installingPackageName =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 (API R) and newer use getInstallSourceInfo; older releases fall back
                // to the deprecated getInstallerPackageName.
                context.packageManager
                    .getInstallSourceInfo(context.packageName)
                    .installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }

        // A null installer name never equals the Play package, so it ends in false.
        return if (installingPackageName == AppInstaller.GOOGLE_PLAY.packageName) {
            logger.debug("App was installed from Google Play Store, installerPackageName: $installingPackageName")
            true
        } else {
            logger.debug("App was installed from somewhere else, installerPackageName: $installingPackageName")
            false
        }
    }

    /**
     * Enum class for app installer information
     */
    private enum class AppInstaller(
        val packageName: String?,
    ) {
        GOOGLE_PLAY("com.android.vending"),
    }
}
