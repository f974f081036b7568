/*
 * Holds address predictions with the reply status.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.google.GeocodedAddressWeb
import via.rider.frontend.entity.google.Status
import via.rider.infra.frontend.response.BaseResponse

/**
 * The JSON key predictions is read into geocodedAddressList.
 */
data class GoogleGeocodeWebResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("predictions") val geocodedAddressList: List<GeocodedAddressWeb>? = null,
    @JsonProperty("status") val status: Status? = null,
) : BaseResponse(uuid)
