package via.rider.features.common.use_case

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Calls [onTick] every [intervalMillis] while [lifecycle] is at least started: at once when it
 * starts, then after each interval. It pauses while stopped, counting again from 0 when it
 * restarts, and ends for good when the lifecycle is destroyed.
 */
class LifecycleTimer(
    lifecycle: Lifecycle,
    private val intervalMillis: Long = DEFAULT_INTERVAL_MILLIS,
    private val onTick: (tick: Long) -> Unit,
) {
    init {
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                var tick = 0L
                while (isActive) {
                    onTick(tick++)
                    delay(intervalMillis)
                }
            }
        }
    }

    private companion object {
        const val DEFAULT_INTERVAL_MILLIS = 1_000L
    }
}
