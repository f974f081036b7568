package via.statemachine;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import via.statemachine.utils.TypeResolver;

/**
 * A state of a {@link StateMachine}, holding its payload. A state declares in its constructor (init block) the
 * transitions it takes by itself: {@link #addTransition} maps an event class to the next state class. Events that need
 * logic go to the machine's {@link EventHandler}s instead, which are asked first.
 */
public class State<P> {

    P payload;

    private final Map<Class<?>, Class<? extends State>> transitions = new LinkedHashMap<>();

    public P getPayload() {
        return payload;
    }

    public P getStatePayload() {
        return payload;
    }

    public void setPayload(P payload) {
        this.payload = payload;
    }

    /**
     * The class this state's payload is declared with (its type argument of State), Object when it can't be resolved.
     */
    public Class<?> getPayloadClassType() {
        return TypeResolver.resolveTypeArgument(getClass(), State.class, 0);
    }

    /**
     * On the event class (or a superclass of it), this state moves to the state class.
     */
    protected final void addTransition(Class<? extends Event> eventClass, Class<? extends State> toState) {
        transitions.put(eventClass, toState);
    }

    public Class<? extends State> getTransition(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Class<? extends State> to = transitions.get(c);
            if (to != null) {
                return to;
            }
        }
        return null;
    }

    public Map<Class<?>, Class<? extends State>> getTransitions() {
        return transitions;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static <S extends State> Builder<S> builder(Class<S> stateClass) {
        return new Builder<>(stateClass);
    }

    public static <S extends State> S create(Class<S> stateClass, Object payload) {
        try {
            java.lang.reflect.Constructor<S> constructor = stateClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            S state = constructor.newInstance();
            state.payload = payload;
            return state;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create state " + stateClass.getName(), e);
        }
    }

    /**
     * Describes a state to build: its class, its payload, and whether the current state is reused (given the new
     * payload) when it is of that class already.
     */
    public static class Builder<S extends State> {
        private final Class<S> stateClass;
        private Object payload;
        private boolean reuseLastState;

        Builder(Class<S> stateClass) {
            this.stateClass = stateClass;
        }

        public Builder<S> setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public Builder<S> setReuseLastState(boolean reuseLastState) {
            this.reuseLastState = reuseLastState;
            return this;
        }

        public Class<S> getStateClass() {
            return stateClass;
        }

        public Object getPayload() {
            return payload;
        }

        public boolean isReuseLastState() {
            return reuseLastState;
        }
    }
}
