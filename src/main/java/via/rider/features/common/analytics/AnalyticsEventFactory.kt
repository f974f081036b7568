/*
 * Builds analytics events: failed backend calls, reCAPTCHA failures and timeslot errors. All of
 * them are the private Event class, which takes a name and a map of raw values and turns every
 * value into a string. The network builders pass the call's details through one at a time. Both
 * reCAPTCHA builders share one private helper, and timeslot errors come from the nested object.
 */
package via.rider.features.common.analytics

import via.analytics.events.AnalyticsEvent
import via.analytics.events.EventType
import via.rider.features.recaptcha.RecaptchaAnalyticsContext

/** Builds the error events of network calls, reCAPTCHA and timeslots. */
object AnalyticsEventFactory {

    /**
     * Turns a name and a map of raw values into an event, so each builder only needs to list its
     * keys.
     */
    private class Event(override val name: String, values: Map<String, Any?>) : AnalyticsEvent() {
        /**
         * Each value becomes its toString(), and null becomes the text "null", so every key is
         * kept even when its value is missing. For example, httpCode = null gives "http_code" =
         * "null", and callDuration = 120 gives "120".
         */
        override val parameters: HashMap<String, String> =
            HashMap(values.mapValues { (_, value) -> value?.toString() ?: "null" })
        override val type: EventType get() = EventType.Other
    }

    /** A failed call to the backend: the path, what failed, and how long the call took. */
    @JvmStatic
    fun createNetworkErrorEvent(
        url: String?,
        serverError: Boolean,
        message: String?,
        exception: Throwable?,
        lastState: Any?,
        httpCode: Int?,
        errorCategory: String?,
        errorType: String?,
        callDuration: Long,
        traceId: String?,
        failureInvestigation: Any?,
        retryCount: Int?,
        isVoiceOverEnabled: Boolean,
    ): AnalyticsEvent = Event(
        "api_error",
        mapOf(
            "url" to url,
            "server_error" to if (serverError) "Yes" else "No",
            "error_msg" to message,
            "exception" to exception?.javaClass?.simpleName,
            "last_state" to lastState,
            "http_code" to httpCode,
            "error_category" to errorCategory,
            "error_type" to errorType,
            "call_duration" to callDuration,
            "trace_id" to traceId,
            "failure_investigation" to failureInvestigation,
            "retry_count" to retryCount,
            "voice_over" to isVoiceOverEnabled,
        )
    )

    /**
     * Builds exactly the same "api_error" event as createNetworkErrorEvent, with the arguments
     * forwarded in the same order.
     */
    @JvmStatic
    fun createApiErrorEvent(
        url: String?,
        serverError: Boolean,
        message: String?,
        exception: Throwable?,
        lastState: Any?,
        httpCode: Int?,
        errorCategory: String?,
        errorType: String?,
        callDuration: Long,
        traceId: String?,
        failureInvestigation: Any?,
        retryCount: Int?,
        isVoiceOverEnabled: Boolean,
    ): AnalyticsEvent = createNetworkErrorEvent(
        url, serverError, message, exception, lastState, httpCode, errorCategory, errorType, callDuration,
        traceId, failureInvestigation, retryCount, isVoiceOverEnabled
    )

    /** reCAPTCHA client set-up failed. */
    internal fun createEvent(
        source: String,
        retryCount: Int,
        requestStartTime: Long,
        context: RecaptchaAnalyticsContext,
        exception: Exception,
    ): AnalyticsEvent = failure("${source}_failure", retryCount, requestStartTime, context, exception)

    /** A reCAPTCHA token could not be obtained. */
    internal fun tokenFailureEvent(
        source: String,
        retryCount: Int,
        requestStartTime: Long,
        context: RecaptchaAnalyticsContext,
        exception: Exception,
    ): AnalyticsEvent = failure("${source}_failure", retryCount, requestStartTime, context, exception)

    /**
     * The event name comes from the caller's source, but the "source" parameter comes from
     * context.source. Duration is the number of milliseconds from requestStartTime until the event
     * is built, so the start must come from System.currentTimeMillis(): a start of 1000 read at
     * 1350 gives 350. When the exception has no message, its class name is used instead.
     */
    private fun failure(
        name: String,
        retryCount: Int,
        requestStartTime: Long,
        context: RecaptchaAnalyticsContext,
        exception: Exception,
    ): AnalyticsEvent = Event(
        name,
        mapOf(
            "source" to context.source,
            "request_uuid" to context.requestUuid,
            "retry_count" to retryCount,
            "duration" to System.currentTimeMillis() - requestStartTime,
            "error_msg" to (exception.message ?: exception.javaClass.simpleName),
        )
    )

    /** No timeslots could be offered for a prescheduled ride. */
    val timeslotsEvent = TimeslotsEvent

    /**
     * Also reachable as the timeslotsEvent property of the factory.
     */
    object TimeslotsEvent {
        /**
         * error_msg holds whichever text the caller has, either an HTTP status or an error text. A
         * null status, like null timeslots, is recorded as "null".
         */
        fun create(endpoint: String, httpStatusOrErrorText: String?, timeslotsAnalytics: String?): AnalyticsEvent =
            Event(
                "timeslots_error",
                mapOf(
                    "endpoint" to endpoint,
                    "error_msg" to httpStatusOrErrorText,
                    "timeslots" to timeslotsAnalytics,
                )
            )
    }
}
