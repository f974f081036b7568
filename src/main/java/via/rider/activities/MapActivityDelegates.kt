package via.rider.activities

import via.rider.util.coroutines.CoroutineDelegate

/** The map screen's coroutine delegates, gathered for the runner that collects them. */
object MapActivityDelegates {
    @JvmStatic
    fun listOf(vararg delegates: CoroutineDelegate): List<CoroutineDelegate> = delegates.toList()
}
