/*
 * Sends events to handler methods found by reflection. canHandle checks the event against the
 * annotation's list, then that a matching method exists, then the state-event pairs; handle calls
 * that method and returns its state. findMethod picks the candidate with the narrowest event
 * parameter, then the narrowest state parameter, and caches the choice per state class and event
 * class.
 */
package via.statemachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.statemachine.annotations.AutoEventHandler;

/**
 * Handles events that need logic to find the next state. The events a handler takes are listed in its
 * {@link AutoEventHandler} annotation; each is passed to the handler's public method taking (State, that event) and
 * returning the next state. An event named in {@link #getHandledStateEventPairs()} is handled only in the states of
 * its pairs, any other listed event in every state.
 */
public abstract class EventHandler {

    protected final StateMachine stateMachine;

    /**
     * Lookups without a state, keyed by event class; a null result is stored too, so a missing
     * method is searched for only once.
     */
    private final Map<Class<?>, Method> methods = new HashMap<>();

    /**
     * One cache per state class, because which methods fit depends on the state's class.
     */
    private final Map<Class<?>, Map<Class<?>, Method>> methodsByState = new HashMap<>();

    public EventHandler(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    public List<StateEventPair> getHandledStateEventPairs() {
        return Collections.emptyList();
    }

    public List<Class<? extends Event>> getHandledEvents() {
        AutoEventHandler annotation = getClass().getAnnotation(AutoEventHandler.class);
        return annotation == null ? Collections.emptyList() : Arrays.asList(annotation.events());
    }

    public boolean canHandle(State state, Event<?> event) {
        Class<?> eventClass = event.getClass();
        boolean listed = false;
        for (Class<? extends Event> handled : getHandledEvents()) {
            // Subclasses of a listed event count as listed.
            listed |= handled.isAssignableFrom(eventClass);
        }
        if (!listed || findMethod(state, eventClass) == null) {
            return false;
        }
        // Once any pair names this event, it is accepted only in the states of the pairs naming
        // it; e.g. pairs (A, E) and (B, E) accept E only in an A or B state.
        boolean restricted = false;
        for (StateEventPair pair : getHandledStateEventPairs()) {
            if (pair.getEventClass().isAssignableFrom(eventClass)) {
                if (pair.getStateClass().isInstance(state)) {
                    return true;
                }
                restricted = true;
            }
        }
        return !restricted;
    }

    public State handle(State state, Event<?> event) {
        Method method = findMethod(state, event.getClass());
        if (method == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " has no method for " + event.getClass().getSimpleName());
        }
        try {
            return (State) method.invoke(this, state, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A handler's own runtime exception is rethrown unwrapped; anything else is wrapped in
            // a RuntimeException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized because computeIfAbsent and put change the shared HashMaps.
     */
    private synchronized Method findMethod(State state, Class<?> eventClass) {
        Map<Class<?>, Method> cache = state == null ? methods : methodsByState.computeIfAbsent(state.getClass(), k -> new HashMap<>());
        if (cache.containsKey(eventClass)) {
            return cache.get(eventClass);
        }
        Method found = null;
        for (Method method : getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Keeps only methods shaped (State subtype, event supertype) returning a State, not
            // declared here, not bridge or synthetic, whose second parameter is not Object; with a
            // state given, the first parameter must accept it.
            if (method.isBridge() || method.isSynthetic() || method.getDeclaringClass() == EventHandler.class || types.length != 2 || !State.class.isAssignableFrom(types[0])
                    || !State.class.isAssignableFrom(method.getReturnType()) || types[1] == Object.class
                    || !types[1].isAssignableFrom(eventClass) || state != null && !types[0].isInstance(state)) {
                continue;
            }
            Class<?>[] foundTypes = found == null ? null : found.getParameterTypes();
            // Replaces the pick when the new event parameter is strictly narrower, or equal with a
            // state parameter the same or narrower; e.g. handle(State, Event) yields to
            // handle(State, SubEvent).
            if (found == null || foundTypes[1] != types[1] && foundTypes[1].isAssignableFrom(types[1])
                    || foundTypes[1] == types[1] && foundTypes[0].isAssignableFrom(types[0])) {
                found = method;
            }
        }
        if (found != null) {
            found.setAccessible(true);
        }
        cache.put(eventClass, found);
        return found;
    }

    protected <S extends State> S buildState(Class<? extends S> stateClass) {
        return buildState(stateClass, null, false);
    }

    protected <S extends State> S buildState(Class<? extends S> stateClass, Object payload) {
        return buildState(stateClass, payload, false);
    }

    protected <S extends State> S buildState(Class<? extends S> stateClass, Object payload, boolean reuseLastState) {
        // Passes payload and reuseLastState on to the machine's state builder.
        return (S) stateMachine.buildState(State.builder((Class<S>) stateClass).setPayload(payload).setReuseLastState(reuseLastState));
    }

    protected <E extends Event<?>> E buildEvent(Class<E> eventClass) {
        return Event.create(eventClass, null);
    }
}
