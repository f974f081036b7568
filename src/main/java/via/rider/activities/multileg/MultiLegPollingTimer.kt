/*
 * Runs a callback repeatedly on a background dispatcher until cancelled, to drive polling.
 * startTimer schedules ticks on the main scope, each tick launches the callback on the IO scope,
 * and cancel stops further ticks.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import via.rider.infra.logging.ViaLogger

class MultiLegPollingTimer {
    private var timerJob: Deferred<Unit>? = null
    private var cancelled = false
    private val logger = ViaLogger.getLogger(MultiLegPollingTimer::class.java)
    private var uiScope:CoroutineScope = CoroutineScope(Dispatchers.Main)
    private var backgroundScope:CoroutineScope = CoroutineScope(Dispatchers.IO)

    fun cancel() {
        logger.debug("cancel")
        cancelled = true
        timerJob?.cancel()
    }

    fun startTimer( onTimerRunCallback: () -> Unit,) {
        logger.debug("startTimer")
        cancelled = false
        timerJob = uiScope.startRepeatingJob (((10 * 1000 /*Seconds*/).toLong())) {
            backgroundScope.launch {
                // Checked inside the background job so that a tick launched just before cancel()
                // does not run the callback.
                if (!cancelled) {
                    onTimerRunCallback()
                }
            }
        }
    }

}
