/*
 * Lets a state that has just been entered build its own analytics record from the previous state
 * and the event.
 */
package via.statemachine.analytics;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Tracks entering a state that is an {@link AnalyticsEventSource}.
 */
public class AutoStateAnalyticsHandler implements AnalyticsHandler {
    @Override
    public Object getAnalyticsEvent(State<?> previousState, Event<?> event, State<?> newState) {
        // Reference comparison: when the new state is the very same object as the previous one,
        // nothing is reported.
        return newState instanceof AnalyticsEventSource && newState != previousState
                ? ((AnalyticsEventSource) newState).createAnalyticsEvent(previousState, event) : null;
    }
}
