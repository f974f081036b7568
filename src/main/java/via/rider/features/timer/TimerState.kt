/*
 * Holds a countdown: progress is remaining over total seconds (15 of 60 gives 0.25), 1 while
 * remaining is unknown, and 0 for a zero total.
 */
package via.rider.features.timer

data class TimerState(
    val secondsRemaining: Int? = null,
    val totalSeconds: Int = 60,
    val isExpired: Boolean = false
) {
    val progress: Float =
        if (totalSeconds != 0) (secondsRemaining ?: totalSeconds).toFloat() / totalSeconds else 0f
    val remainingMillis: Int? = secondsRemaining?.times(1000L)?.toInt()
}
