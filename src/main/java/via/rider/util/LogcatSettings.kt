package via.rider.util

import android.content.pm.ApplicationInfo
import via.rider.ViaRiderApplication

/** Logcat output is on for debuggable builds only. */
object LogcatSettings {
    @JvmStatic
    fun isEnabled(): Boolean =
        ViaRiderApplication.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
