package via.statemachine.exceptions;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * An event arrived in a state that does not accept it.
 */
public class IllegalEventInStateException extends IllegalStateException {
    public IllegalEventInStateException(State<?> state, Event<?> event, String message) {
        super("Event " + (event == null ? null : event.getClass().getSimpleName()) + " in state "
                + (state == null ? null : state.getClass().getSimpleName()) + ": " + message);
    }
}
