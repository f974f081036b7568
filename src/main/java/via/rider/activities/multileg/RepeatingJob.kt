package via.rider.activities.multileg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Runs [action] in this scope every [intervalMillis], the first time after one interval, until the returned job
 * is cancelled.
 */
internal fun CoroutineScope.startRepeatingJob(intervalMillis: Long, action: () -> Unit): Deferred<Unit> = async {
    while (isActive) {
        delay(intervalMillis)
        action()
    }
}
