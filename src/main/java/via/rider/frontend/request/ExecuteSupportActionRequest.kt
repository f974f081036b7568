/*
 * Triggers a support action for a ride. The action's version, the ride id and the action type are
 * put in a FieldsReq with identity, city and client details, and createCall sends it to
 * executeSupportAction.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ExecuteSupportActionResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * actionVersion and actionType are free strings passed through unchecked. All three extra values
 * may be null.
 */
class ExecuteSupportActionRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    actionVersion: String?,
    rideId: Long?,
    actionType: String?,
    responseListener: ResponseListener<ExecuteSupportActionResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ExecuteSupportActionResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("action_version" to actionVersion, "ride_id" to rideId, "action_type" to actionType)), responseListener, errorListener) {
    /**
     * The keys are action_version, ride_id and action_type.
     */
    override fun createCall(): Call<ExecuteSupportActionResponse> = viaApi.executeSupportAction(mRequest)
}
