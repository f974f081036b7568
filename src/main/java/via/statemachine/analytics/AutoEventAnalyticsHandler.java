/*
 * Analytics for events that describe themselves: the event builds its own analytics record from
 * the previous state and itself, and the new state is ignored.
 */
package via.statemachine.analytics;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Tracks dispatching an event that is an {@link AnalyticsEventSource}.
 */
public class AutoEventAnalyticsHandler implements AnalyticsHandler {
    @Override
    public Object getAnalyticsEvent(State<?> previousState, Event<?> event, State<?> newState) {
        return event instanceof AnalyticsEventSource ? ((AnalyticsEventSource) event).createAnalyticsEvent(previousState, event) : null;
    }
}
