package via.statemachine.analytics

/**
 * Supplies parameters to the analytics events it is kept for in [AnalyticsContext].
 */
interface IAnalyticsParameterHolder {
    val analyticsParameters: Map<String, String>
}
