/*
 * Formats a machine's activity into log lines at four levels: dispatches at debug, transitions at
 * info, ignored events at warning, and failures at error together with the throwable.
 */
package via.statemachine.logging;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Logs what passes through a state machine: dispatched events, transitions and failures. Class names are written
 * relative to the given package, so the app's own classes are short in the log.
 */
public class LoggingMiddleware {

    private final ILogger logger;
    /**
     * Prefix stripped from class names; an empty string leaves every name whole.
     */
    private final String packageName;

    public LoggingMiddleware(ILogger logger, String packageName) {
        this.logger = logger;
        this.packageName = packageName;
    }

    public String nameOf(Object object) {
        if (object == null) {
            return "null";
        }
        // A Class argument is named for itself, any other object for its runtime class.
        String name = (object instanceof Class ? (Class<?>) object : object.getClass()).getName();
        // Example: with prefix via.rider, via.rider.home.MapState becomes home.MapState, while
        // via.riderx.Foo stays whole because the dot after the prefix is required.
        return !packageName.isEmpty() && name.startsWith(packageName + ".") ? name.substring(packageName.length() + 1) : name;
    }

    public void onEventDispatched(String stateMachine, State<?> state, Event<?> event) {
        // The event must not be null here, since its payload is read; the payload is shown by
        // class name, not by value.
        logger.d(stateMachine, "dispatch " + nameOf(event) + " in " + nameOf(state)
                + (event.getPayload() != null ? ", payload " + nameOf(event.getPayload()) : ""));
    }

    public void onStateChanged(String stateMachine, State<?> previousState, Event<?> event, State<?> newState, String serializedState) {
        // A null event leaves a bare arrow, e.g. A ----> B; the serialized state is appended only
        // when given.
        logger.i(stateMachine, nameOf(previousState) + " --" + (event == null ? "" : nameOf(event)) + "--> " + nameOf(newState)
                + (serializedState != null ? " " + serializedState : ""));
    }

    public void onEventIgnored(String stateMachine, State<?> state, Event<?> event) {
        logger.w(stateMachine, "no transition for " + nameOf(event) + " in " + nameOf(state));
    }

    public void onError(String stateMachine, State<?> state, Event<?> event, Throwable throwable) {
        logger.e(stateMachine, "failed to handle " + nameOf(event) + " in " + nameOf(state), throwable);
    }
}
