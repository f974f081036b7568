/*
 * Asks for prescheduled timeslots between an origin and a destination, using a dedicated
 * GetPrescheduledTimeslotsReq body instead of a FieldsReq map.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Arguments go positionally into GetPrescheduledTimeslotsReq, so the order here has to track that
 * constructor's parameters. origin and destination share the ViaLatLng type and would still
 * compile if swapped.
 */
class PrescheduledTimeslotsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    origin: ViaLatLng?,
    destination: ViaLatLng?,
    timeslotMethod: String?,
    subServices: List<String>?,
    responseListener: ResponseListener<PrescheduledTimeslotsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PrescheduledTimeslotsResponse, GetPrescheduledTimeslotsReq>(GetPrescheduledTimeslotsReq(whoAmI, cityId, clientDetails, origin, destination, timeslotMethod, subServices), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getPrescheduledTimeslots.
     */
    override fun createCall(): Call<PrescheduledTimeslotsResponse> = viaApi.getPrescheduledTimeslots(mRequest)
}
