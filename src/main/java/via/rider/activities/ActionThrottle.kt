package via.rider.activities

import android.os.SystemClock

/** Lets a user action through at most once a second, so a double tap does not send a request twice. */
object ActionThrottle {
    private const val MIN_INTERVAL_MS = 1000L
    private var lastAllowedAt: Long? = null

    @JvmStatic
    @Synchronized
    fun isAllowed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastAllowedAt
        if (last != null && now - last < MIN_INTERVAL_MS) return false
        lastAllowedAt = now
        return true
    }
}
