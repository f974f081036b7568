/*
 * Fetches the manual selection whitelists of one polygon. The polygon id and the whitelist type go
 * into a FieldsReq with identity, city and client details, and createCall sends it to
 * getManualSelectionWhitelists.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * polygonId is a non-null Int placed in the map as is, so polygon_id always has a value;
 * whitelistType may be null. The listener is declared for a nullable response type, while the base
 * class uses the non-null one.
 */
class ManualSelectionWhitelistsRequest(
    whoAmI: WhoAmI?,
    polygonId: Int,
    cityId: Long?,
    clientDetails: ClientDetails?,
    whitelistType: ManualSelectionWhitelistType?,
    responseListener: ResponseListener<ManualSelectionWhitelistsResponse?>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ManualSelectionWhitelistsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("polygon_id" to polygonId, "whitelist_type" to whitelistType)), responseListener, errorListener) {
    /**
     * The keys are polygon_id and whitelist_type.
     */
    override fun createCall(): Call<ManualSelectionWhitelistsResponse> = viaApi.getManualSelectionWhitelists(mRequest)
}
