package via.rider.util

/** Actions kept until the screen can run them; [runAll] runs them in the order added and forgets them. */
class DeferredActions {
    private val actions = mutableListOf<Runnable>()

    @Synchronized
    fun add(action: Runnable) {
        actions.add(action)
    }

    fun runAll() {
        val pending = synchronized(this) { actions.toList().also { actions.clear() } }
        pending.forEach(Runnable::run)
    }
}
