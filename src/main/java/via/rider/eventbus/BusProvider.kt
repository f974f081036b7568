package via.rider.eventbus

/**
 * Application-wide event bus. Subscribers declare their handlers with greenrobot's @Subscribe.
 */
interface BusProvider {
    fun register(subscriber: Any)
    fun unregister(subscriber: Any)
    fun post(event: Any)
}
