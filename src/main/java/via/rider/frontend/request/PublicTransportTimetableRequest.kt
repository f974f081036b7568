/*
 * Fetches a public transport timetable from a body the caller builds whole.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.TimetableRequestBody
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The body is handed to the base as given, with no WhoAmI or city wrapping added here.
 */
class PublicTransportTimetableRequest(
    body: TimetableRequestBody,
    responseListener: ResponseListener<PublicTransportTimetableResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PublicTransportTimetableResponse, TimetableRequestBody>(body, responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getPublicTransportTimetable.
     */
    override fun createCall(): Call<PublicTransportTimetableResponse> = viaApi.getPublicTransportTimetable(mRequest)
}
