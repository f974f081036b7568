package via.statemachine.analytics;

/**
 * What the machine reports by itself: only failures to handle an event, or every transition too.
 */
public enum DefaultAnalyticsLevel {
    ERRORS,
    ALL
}
