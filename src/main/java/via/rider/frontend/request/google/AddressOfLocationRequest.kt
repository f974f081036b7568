package via.rider.frontend.request.google

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.geocode.address_of_location.AddressOfLocationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The address at a location ("lat,lng"), from the backend's geocoding service. */
class AddressOfLocationRequest(
    sessionToken: String?,
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    latLng: String?,
    language: String?,
    responseListener: ResponseListener<AddressOfLocationResponse>,
    errorListener: ErrorListener,
) : ProxyRequestBase<AddressOfLocationResponse>(
    FieldsReq(whoAmI, cityId, clientDetails, mapOf("session_token" to sessionToken, "latlng" to latLng, "language" to language?.ifEmpty { null })),
    responseListener, errorListener, { getAddressOfLocation(it) },
)
