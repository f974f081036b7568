package via.rider.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * Delegates to greenrobot's default bus. Registering a subscriber without @Subscribe methods, or
 * registering it twice, throws EventBusException; unregistering an unknown subscriber is ignored.
 */
class BusProviderImpl @JvmOverloads constructor(
    private val bus: EventBus = EventBus.getDefault()
) : BusProvider {
    override fun register(subscriber: Any) = bus.register(subscriber)

    override fun unregister(subscriber: Any) = bus.unregister(subscriber)

    override fun post(event: Any) = bus.post(event)
}
