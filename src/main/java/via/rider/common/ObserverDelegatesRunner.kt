package via.rider.common

import androidx.lifecycle.LifecycleOwner

/** Starts and stops a screen's LiveData observers together, typically from onStart and onStop. */
class ObserverDelegatesRunner(
    private val lifecycleOwner: LifecycleOwner,
    private val delegates: List<ObserverDelegate>,
) {
    fun start() = delegates.forEach { it.observe(lifecycleOwner) }

    fun stop() = delegates.forEach { it.stopObserving() }
}
