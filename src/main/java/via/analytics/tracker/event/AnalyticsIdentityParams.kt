package via.analytics.tracker.event

/**
 * Parameters used when identifying a user to analytics providers.
 */
data class AnalyticsIdentityParams(
    val userIdentifier: String,
    val email: String?,
)
