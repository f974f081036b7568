/*
 * Java-callable alias of AnalyticsBooleanFormatter.format, with identical results.
 */
package via.analytics.tracker.event

object AnalyticsEventUtils {
    @JvmStatic
    fun toBooleanValue(value: Boolean, type: AnalyticsBooleanType): String =
        AnalyticsBooleanFormatter.format(value, type)
}
