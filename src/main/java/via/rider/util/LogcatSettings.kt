package via.rider.util

import android.util.Log

/** Logcat output is on when the "ViaRider" log tag is loggable at DEBUG (adb shell setprop log.tag.ViaRider DEBUG). */
object LogcatSettings {
    private const val TAG = "ViaRider"

    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)
}
