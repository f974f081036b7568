package via.rider.statemachine.analytics.events.proposal

/**
 * Details about the ride request flow
 */
data class AnalyticsRideRequestDetails(
        val isStOnly: String,
        val requestThroughDeeplink: String,
        val source: String,
        val setPuFlowType: String,
        val googleLocationType: String
)
