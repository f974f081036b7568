package via.statemachine.analytics;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Turns a transition into an analytics event for the machine's tracker, or null when it is not tracked.
 */
public interface AnalyticsHandler {
    Object getAnalyticsEvent(State<?> previousState, Event<?> event, State<?> newState);
}
