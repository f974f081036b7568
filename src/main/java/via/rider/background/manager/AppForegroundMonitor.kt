/*
 * Tracks whether the whole app process is in the foreground and exposes this as a read-only
 * StateFlow that starts false. The process lifecycle observer is registered at construction, so
 * the state follows each later start and stop. Each stop also logs a background engagement event.
 */
package via.rider.background.manager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.app.AppEvent
import via.rider.infra.logging.ViaLogger

class AppForegroundMonitor {
    private val logger = ViaLogger.getLogger(AppForegroundMonitor::class.java)

    /**
     * Stays false until the first process onStart; collectors see only the latest value.
     */
    private val foregroundState = MutableStateFlow(false)
    val foreground: StateFlow<Boolean> = foregroundState.asStateFlow()

    init {
        registerLifecycleObserver()
    }

    private fun registerLifecycleObserver() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                logger.info("the app is in the foreground")
                foregroundState.value = true
            }

            override fun onStop(owner: LifecycleOwner) {
                logger.info("the app is in the background")
                foregroundState.value = false
                // Sent after the state update, once for each process stop.
                UserEngagementTracking.trackEvent(AppEvent("moved_to_background"))
            }
        })
    }
}
