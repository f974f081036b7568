/*
 * Wraps a single place lookup: one result and the service status.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.google.PlacesResult
import via.rider.frontend.entity.google.Status
import via.rider.infra.frontend.response.BaseResponse

/**
 * The result stays null when the reply holds none.
 */
data class GooglePlacesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("status") val status: Status? = null,
    @JsonProperty("result") val result: PlacesResult? = null,
) : BaseResponse(uuid)
