package via.statemachine;

/**
 * Restricts an event an {@link EventHandler} handles to states of one class (and its subclasses).
 */
public class StateEventPair {
    private final Class<?> stateClass;
    private final Class<? extends Event> eventClass;

    public StateEventPair(Class<?> stateClass, Class<? extends Event> eventClass) {
        this.stateClass = stateClass;
        this.eventClass = eventClass;
    }

    public Class<?> getStateClass() {
        return stateClass;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }
}
