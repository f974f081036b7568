/*
 * Fetches a place's location through the backend rather than from Google, sending session token,
 * place id, data source, key and focus point as body fields. The backend's LocationOfPlaceResponse
 * reaches the listener unchanged.
 */
package via.rider.frontend.request.google

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.geocode.location_of_place.LocationOfPlaceResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Unlike the Google-shaped factories, this passes no converter, so callers handle the backend
 * response type themselves.
 */
class PlaceDetailsProxyRequest(
    sessionToken: String?,
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    placeId: String?,
    placeDataSource: String?,
    key: String?,
    responseListener: ResponseListener<LocationOfPlaceResponse>,
    errorListener: ErrorListener,
    focusPoint: ViaLatLng?,
) : ProxyRequestBase<LocationOfPlaceResponse>(
    FieldsReq(
        whoAmI, cityId, clientDetails,
        mapOf("session_token" to sessionToken, "place_id" to placeId, "data_source" to placeDataSource, "key" to key, "focus_point" to focusPoint),
    ),
    responseListener, errorListener, { getLocationOfPlace(it) },
)
