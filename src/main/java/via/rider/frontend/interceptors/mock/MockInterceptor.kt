/*
 * Intercepts OkHttp calls and, when mocking is switched on and the URL contains one of the
 * configured path fragments, answers from JSON assets or MockResponses strings instead of the
 * network. intercept decides whether to mock, and getMockedResponse picks a canned payload by the
 * first URL substring that matches, falling back to chain.proceed. getResponse wraps each payload
 * in a synthetic 200 response. A ResponseCounter kept for the life of the interceptor lets
 * repeating endpoints rotate through lists of payloads by call count. getChainWithHeaders builds a
 * copy of the request carrying locale and signing headers.
 */
package via.rider.frontend.interceptors.mock

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.reblaze.ReblazeSigner
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils

class MockInterceptor(
    private val context: Context
) : Interceptor {

    companion object {
        val LOGGER = ViaLogger.getLogger(MockInterceptor::class.java)
    }

    /**
     * URL fragments that make a request eligible for mocking; canMockResponse matches them with a
     * plain contains, so a fragment can match anywhere in the full URL string, including the host
     * and query.
     */
    private val pathsToMock = arrayListOf<String>()
    /**
     * Holds per-URL call counts for the whole life of this interceptor, so the legs_details and
     * heartbeat payloads are chosen by how many times that URL was seen before, not reset per
     * request.
     */
    private val responseCounter = ResponseCounter()
    /**
     * Switch checked first in intercept; while false no URL is compared and each request goes
     * straight to chain.proceed.
     */
    private var useMocks = false
    private val mockTimeoutDuration = 10
    private val mockSuccessCode = 200

    /**
     * True when any fragment is a substring of url; an empty list gives false.
     */
    private fun canMockResponse(
        url: String,
        paths: List<String>
    ) = paths.any { url.contains(it) }

    // Loads numbered mock files, replacing "{index}" in the path with countBase, countBase + 1, ...
    private fun createResponses(
        size: Int,
        path: String,
        countBase: Int = 1
    ): List<String?> =
        arrayOfNulls<Void>(size).mapIndexed { index, _ ->
            loadJsonFromAssets(path.replace("{index}", (index + countBase).toString()))
        }

    /**
     * Reads an asset into a String using the platform default charset. Any IOException, such as a
     * missing file, is logged at debug level and turned into null, which getResponse turns into a
     * response with no body.
     */
    private fun loadJsonFromAssets(fileName: String): String? =
        try {
            context.assets.open(fileName).use { inputStream ->
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                String(buffer)
            }
        } catch (e: IOException) {
            LOGGER.debug(e.message)
            null
        }

    /**
     * Builds a response without touching the network: code 200, message OK, HTTP/2 and a JSON
     * content-type header. The body is attached only when responseString is non-null.
     */
    private fun getResponse(
        request: Request,
        responseString: String?
    ) = Response.Builder()
        .request(request)
        .code(mockSuccessCode)
        .message("OK")
        .protocol(Protocol.HTTP_2)
        .addHeader("content-type", "application/json")
        .apply {
            responseString?.let {
                this.body(responseString.toByteArray().toResponseBody("application/json".toMediaTypeOrNull()))
            }
        }
        .build()

    /**
     * Copies the current request, drops any timeout header and adds Accept-Language from the app
     * locale. It also adds an rbzid header from ReblazeSigner unless the host contains httpstat or
     * googleapis; for example, a googleapis host gets only the language header.
     */
    private fun getChainWithHeaders(chain: Interceptor.Chain): Request {
        val host = chain.request().url.host
        val builder =
            chain
                .request()
                .newBuilder()
                .removeHeader("timeout")

        builder.addHeader("Accept-Language", LocaleUtils.getLocale(context))

        val chainRequest =
            if (host.contains("httpstat") || host.contains("googleapis")) {
                builder.build()
            } else {
                val rbzid = ReblazeSigner.generate(context, chain)
                builder
                    .addHeader("rbzid", rbzid)
                    .build()
            }
        return chainRequest
    }

    /**
     * Tests the full URL string against substrings from top to bottom, and the first hit wins.
     * Specific paths such as /account/rider/configuration must therefore stay above the broad
     * configuration, sso_login and create_session checks. URLs that match no branch go to
     * chain.proceed, so a path listed in pathsToMock but not handled here still reaches the
     * network.
     */
    fun getMockedResponse(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toUrl().toString()

        return when {
            url.contains("/rider/trip/plusonetypes/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_plus_one_types_get.json"))

            url.contains("/ops/rider/payment/history") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_history_request.json"))

            url.contains("/ops/rider/ride/post_ride_data/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_post_ride_data.json"))

            url.contains("/trip/legs_details") -> {
                // The flow type travels as a request tag; a missing tag gives null, which is
                // served the same asset as GENERAL.
                val flowType = chain.request().tag(LegsDetailsFlowType::class.java)

                // This is a single-element list, so the counter's modulo always selects index 0
                // and returns this payload on every call, while still counting the calls.
                val mocks =
                    listOf(
                        loadJsonFromAssets(
                            when (flowType) {
                                LegsDetailsFlowType.INTERMODAL -> "mocks/http_mock_leg_details_intermodal_3_legs_1.json"
                                LegsDetailsFlowType.NEXT_RIDES,
                                LegsDetailsFlowType.NEXT_RIDES_BANNER,
                                -> "mocks/http_mock_leg_details_utah_multi_via_leg_intermodal_pending_trip.json"
                                LegsDetailsFlowType.PROPOSAL -> "mocks/http_mock_leg_details_utah_multi_via_leg_intermodal_proposal.json"
                                LegsDetailsFlowType.GENERAL,
                                null,
                                -> "mocks/http_mock_leg_details_intermodal_3_legs_6.json"
                            },
                        ),
                    )

                getResponse(request, responseCounter.getResponseForCount(url, mocks))
            }

            // Heartbeat calls also go through the counter with one payload, so each heartbeat gets
            // the idle response.
            url.contains("/ops/rider/heartbeat") ->
                getResponse(
                    request,
                    responseCounter.getResponseForCount(
                        url,
                        listOf(loadJsonFromAssets("mocks/http_mock_heartbeat_idle.json")),
                    ),
                )

            url.contains("/ops/rider/city/polygon/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_vir_polygon_get_overlay_style.json"))

            url.contains("/ops/rider/ride/prescheduled/recurring/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_prescheduled_recurring_get_intermodal_2nd_leg.json"))

            url.contains("/account/rider/configuration") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_app_config.json"))

            url.contains("/ops/rider/ride/cancel/fee") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_cancel_fee.json"))

            url.contains("/ops/rider/proposal/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_proposal_get_multi_modal_bvg.json"))

            url.contains("/flexity-reader/v2/rider/settings") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_flextiy_settings_response_waymo.json"))

            url.contains("/ops/rider/proposal/prescheduled/recurring/validate") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_validate_proposals_external_provider_waymo.json"))

            url.contains("/ops/rider/proposal/prescheduled/recurring/book") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_book_failure.json"))

            url.contains("/bfm/v2/rides") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_upcoming_rides.json"))

            // Generic substring match, reached only by configuration URLs that the earlier
            // /account/rider/configuration branch did not catch.
            url.contains("configuration") ->
                getResponse(request, MockResponses.getConfigurationsResponseString())

            url.contains("sso_login") ->
                getResponse(request, MockResponses.getSSOLoginUrlResponseString())

            url.contains("available_methods") ->
                getResponse(request, MockResponses.getAvailableMethodsResponseString())

            url.contains("/account/rider/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_rider_account_2.json"))

            url.contains("create_session") ->
                getResponse(request, MockResponses.getCreateSessionResponseString())

            url.contains("/ops/rider/feature_toggles/get") ->
                getResponse(request, MockResponses.getFeatureToggleResponseString())

            url.contains("/rider/trip/timeslots_methods") ->
                getResponse(request, MockResponses.getTimeSlotMethodsResponseString())

            url.contains("/ops/rider/proposal/prescheduled/recurring/book") ->
                getResponse(request, MockResponses.getBookRecurringPrescheduledRideResponseString())

            url.contains("/ops/rider/proposal/prescheduled/timeslots") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_timeslots_response_empty_list.json"))

            url.contains("/public_transit/timetable/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_public_transport_timetable_response.json"))

            url.contains("/trip/line/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_line_info_response_mobistan_nancy.json"))

            url.contains("/ops/rider/route/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_route_response_tlv.json"))

            url.contains("/rider/trip/poi/get") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_poi_response.json"))

            url.contains("/ops/rider/proposal/prescheduled/recurring/cancel") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_cancel_ride.json"))

            url.contains("/layers/non-snappable-geo-objects/by-uuids") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_poi_details_response.json"))

            url.contains("/layers/v2/place-types") ->
                getResponse(request, loadJsonFromAssets("mocks/http_mock_get_poi_types_response.json"))

            else -> chain.proceed(request)
        }
    }

    /**
     * Returns early without reading the URL when mocking is off. Otherwise a request is mocked
     * only if its URL contains a path from pathsToMock, and getMockedResponse may still forward it
     * to the network.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!useMocks) {
            return chain.proceed(chain.request())
        }

        val request = chain.request()
        val url = request.url.toUrl().toString()
        val shouldMock = canMockResponse(url, pathsToMock)
        return if (shouldMock) {
            // get mocked response
            getMockedResponse(chain)
        } else {
            chain.proceed(request)
        }
    }
}
