package via.rider.util

import android.content.Context
import via.rider.managers.ConfigManager

object RiderUtil {
    /** Whether this build runs as the riders' own app rather than a shared kiosk tablet. */
    @JvmStatic
    fun isRiderFlavor(context: Context?): Boolean = !ConfigManager.KioskModeFlags.isKioskModeEnabled()
}
