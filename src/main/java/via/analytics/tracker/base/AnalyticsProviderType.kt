/*
 * Each provider reports one of these; events pick their recipients by it.
 */
package via.analytics.tracker.base

enum class AnalyticsProviderType {
    Mixpanel,
    Braze,
    Sentry,
    Appsflyer,
}
