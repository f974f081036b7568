/*
 * Wraps a directions reply as a list of routes plus the service status.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.directions.Route
import via.rider.frontend.entity.google.Status
import via.rider.infra.frontend.response.BaseResponse

/**
 * Routes and status default to null.
 */
data class GoogleDirectionsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("routes") val routes: List<Route>? = null,
    @JsonProperty("status") val status: Status? = null,
) : BaseResponse(uuid)
