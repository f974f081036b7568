package via.statemachine.exceptions;

import via.statemachine.Event;

/**
 * An event carries a payload other than the one expected.
 */
public class IllegalEventPayloadException extends IllegalArgumentException {
    public IllegalEventPayloadException(Event<?> event, Object payload, String expected, String actual) {
        super("Event " + (event == null ? null : event.getClass().getSimpleName()) + " expected payload " + expected
                + " but got " + actual + ": " + payload);
    }
}
