/*
 * Switches one concession on or off through a FieldsReq body. concessionId and enable are
 * non-null, so "concession_id" and "enable" are always sent, even as 0 and false. "rider_id" and
 * "input_fields" are dropped when null. The null filter works only on the top-level map: an
 * inputFields list holding one null entry is kept and sent as a one-element array containing null.
 * Null values inside a field's map stay as well.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Switches one concession on or off; [inputFields] carries the values typed into its fields, one
 * server key to value map per field.
 */
class SetConcessionRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    riderId: String?,
    concessionId: Int,
    enable: Boolean,
    inputFields: List<Map<String?, String?>?>?,
    responseListener: ResponseListener<SetConcessionResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<SetConcessionResponse, FieldsReq>(
    FieldsReq(
        whoAmI, cityId, clientDetails,
        mapOf(
            "rider_id" to riderId,
            "concession_id" to concessionId,
            "enable" to enable,
            "input_fields" to inputFields,
        )
    ),
    responseListener, errorListener
) {
    /**
     * Builds the Retrofit Call to viaApi.setConcession.
     */
    override fun createCall(): Call<SetConcessionResponse> = viaApi.setConcession(mRequest)
}
