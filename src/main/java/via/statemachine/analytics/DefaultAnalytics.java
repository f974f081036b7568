package via.statemachine.analytics;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * Builds the analytics events a machine reports by itself (see {@link DefaultAnalyticsLevel}).
 */
public interface DefaultAnalytics {
    Object createErrorEvent(State<?> state, Event<?> event, Throwable error);

    Object createTransitionEvent(State<?> previousState, Event<?> event, State<?> newState);
}
