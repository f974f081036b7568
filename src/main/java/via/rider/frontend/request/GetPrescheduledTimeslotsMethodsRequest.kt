/*
 * Asks which prescheduling timeslot methods apply between two points. The origin and destination
 * go in a FieldsReq under origin_geopoint and destination_geopoint, with identity, city and client
 * details, and createCall sends it to getTimeslotsMethods.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both points are nullable ViaLatLng values. A missing point is still keyed in the map with null.
 */
class GetPrescheduledTimeslotsMethodsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    origin: ViaLatLng?,
    destination: ViaLatLng?,
    responseListener: ResponseListener<PrescheduledTimeslotsMethodsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PrescheduledTimeslotsMethodsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("origin_geopoint" to origin, "destination_geopoint" to destination)), responseListener, errorListener) {
    /**
     * The endpoint method name is getTimeslotsMethods, not getPrescheduledTimeslotsMethods.
     */
    override fun createCall(): Call<PrescheduledTimeslotsMethodsResponse> = viaApi.getTimeslotsMethods(mRequest)
}
