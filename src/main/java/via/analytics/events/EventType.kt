/*
 * Categories an event can declare; AnalyticsEvent defaults to Other.
 */
package via.analytics.events

enum class EventType {
    Other,
    Transaction,
    Navigation,
    UserPreference,
    Social,
}
