package via.statemachine;

import androidx.annotation.NonNull;

/**
 * Something that happened, dispatched to a {@link StateMachine}. Subclasses declare the payload type and keep a
 * public no-argument constructor, so the machine can create them from their class.
 */
public class Event<P> implements TypeAndPayload<P> {

    P payload;

    public P getPayload() {
        return payload;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + (payload != null ? "(" + payload + ")" : "");
    }

    public static <E extends Event<?>> E create(Class<E> eventClass, Object payload) {
        try {
            java.lang.reflect.Constructor<E> constructor = eventClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            E event = constructor.newInstance();
            ((Event<Object>) event).payload = payload;
            return event;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create event " + eventClass.getName(), e);
        }
    }

    /**
     * Names the event class and its payload; the event itself is created when the builder is dispatched.
     */
    public static class Builder {
        private final Class<? extends Event> eventClass;
        private Object payload;

        public Builder(Class<? extends Event> eventClass) {
            this.eventClass = eventClass;
        }

        public Builder setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public Class<? extends Event> getEventClass() {
            return eventClass;
        }

        public Event<?> build() {
            return create((Class<Event<?>>) (Class<?>) eventClass, payload);
        }
    }
}
