/*
 * Returns fixed JSON strings, each with its own uuid: configuration, an SSO login URL, payment
 * methods, a session, feature toggles, timeslot methods and a recurring ride booking. Every call
 * returns the same literal.
 */
package via.rider.frontend.interceptors.mock

/** Canned bodies for the endpoints MockInterceptor answers without an asset file. */
object MockResponses {
    @JvmStatic
    fun getConfigurationsResponseString() = """{"uuid":"mock-configuration","integrations":{}}"""

    @JvmStatic
    fun getSSOLoginUrlResponseString() = """{"uuid":"mock-sso","url":"https://example.com/sso/login"}"""

    @JvmStatic
    fun getAvailableMethodsResponseString() = """{"uuid":"mock-methods","payment_methods":["CREDIT_CARD"]}"""

    @JvmStatic
    fun getCreateSessionResponseString() = """{"uuid":"mock-session","session_id":"mock-session-id"}"""

    @JvmStatic
    fun getFeatureToggleResponseString() = """{"uuid":"mock-toggles","feature_toggles":{}}"""

    /**
     * Offers departure and arrival timeslots and an empty booking type list.
     */
    @JvmStatic
    fun getTimeSlotMethodsResponseString() = """{"uuid":"mock-timeslot-methods","booking_types":[],"supported_timeslots_methods":["departure","arrival"]}"""

    /**
     * The booking has an empty title and zero pickup start and end timestamps.
     */
    @JvmStatic
    fun getBookRecurringPrescheduledRideResponseString() = """{"uuid":"mock-book","title":"","pickup_start_timestamp":0,"pickup_end_timestamp":0}"""
}
