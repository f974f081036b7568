package via.statemachine.analytics;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * A state or event that reports itself to analytics when it is entered or dispatched.
 */
public interface AnalyticsEventSource {
    Object createAnalyticsEvent(State<?> previousState, Event<?> event);
}
