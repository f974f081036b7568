package via.statemachine.interfaces;

import via.statemachine.Event;

/**
 * Told of every event dispatched to the machine it subscribed to, before the event is handled.
 */
public interface EventDispatchedListener {
    void onEventDispatched(Event<?> event);
}
