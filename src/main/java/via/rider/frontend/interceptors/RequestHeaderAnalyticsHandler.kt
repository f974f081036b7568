/*
 * Runs a path-specific action with a request's header analytics data, matching on the URL's
 * encoded path. Only the recurring prescheduled ride validation path is registered, and its action
 * stores the request id in the analytics session.
 */
package via.rider.frontend.interceptors

import okhttp3.HttpUrl
import via.rider.features.user_engagement.analytics.AnalyticsSession
import via.rider.features.user_engagement.analytics.di.UserEngagementEntryPoint

class RequestHeaderAnalyticsHandler {
    private val riderAnalyticsPuDoMetadataRepository: AnalyticsSession
    /**
     * Keys must equal the encoded path exactly, so a different path or a trailing slash runs
     * nothing.
     */
    private val urlToAction: HashMap<String, (requestHeaderAnalyticsData: RequestHeaderAnalyticsData) -> Unit> =
        HashMap()

    private fun saveValidateRecurringPrescheduledRideAnalyticsData(requestId: String) {
        riderAnalyticsPuDoMetadataRepository.setRequestId(requestId)
    }

    fun handleRequestHeaderAnalyticsData(
        url: HttpUrl,
        requestHeaderAnalyticsData: RequestHeaderAnalyticsData,
    ) {
        val urlPath = url.encodedPath
        urlToAction[urlPath]?.invoke(requestHeaderAnalyticsData)
    }

    /**
     * The lambda only reads the session field when it is invoked, so assigning that field after
     * registering the lambda is fine.
     */
    init {
        urlToAction["/ops/rider/proposal/prescheduled/recurring/validate"] = { rideAnalyticsData ->
            saveValidateRecurringPrescheduledRideAnalyticsData(rideAnalyticsData.requestId)
        }
        riderAnalyticsPuDoMetadataRepository = UserEngagementEntryPoint.get().getAnalytics()
    }

    data class RequestHeaderAnalyticsData(
        val requestId: String
    )
}
