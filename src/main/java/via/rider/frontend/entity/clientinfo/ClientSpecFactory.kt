/*
 * Builds the ClientSpec that describes this rider app install. Version and locale come from
 * ClientUtil, device data from Build, and app name and kiosk flag from ConfigManager. The client
 * id comes from getAppId, which checks the debug settings repository via
 * AppComponent.getInstance() before using the package name.
 */
package via.rider.frontend.entity.clientinfo

import android.content.Context
import android.os.Build
import androidx.compose.runtime.internal.StabilityInferred
import kotlin.jvm.JvmStatic
import via.rider.AppComponent
import via.rider.managers.ConfigManager
import via.rider.util.ClientUtil

@StabilityInferred(parameters = 1)
object ClientSpecFactory {

    @JvmStatic
    fun createClientSpec(context: Context): ClientSpec {

        return ClientSpec(
            clientType = ClientType.RIDER,
            version = ClientVersion(
                major = ClientUtil.getMajorVersion(context),
                minor = ClientUtil.getMinorVersion(context)
            ),
            os = ClientOs.ANDROID,
            client = getAppId(context),
            appName = ConfigManager.getAppName2(),
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osVersion = Build.VERSION.RELEASE,
            locale = ClientUtil.getLocale(context),
            isKioskTablet = ConfigManager.KioskModeFlags.isKioskModeEnabled()
        )
    }

    // A non-blank app id from the debug settings overrides the package name.
    private fun getAppId(context: Context): String {
        val debugCustomAppId = AppComponent.getInstance().getDebugSettingsRepository().getCustomAppId()
        return debugCustomAppId?.takeIf { it.isNotBlank() } ?: context.packageName
    }
}
