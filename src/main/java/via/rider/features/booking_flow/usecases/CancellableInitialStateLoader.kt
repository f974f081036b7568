package via.rider.features.booking_flow.usecases

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs one initial-state load at a time: a new load or [cancel] stops the one still running.
 */
class CancellableInitialStateLoader {
    private var job: Job? = null

    suspend fun load(block: suspend () -> Unit) = coroutineScope {
        job?.cancel()
        job = launch { block() }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
