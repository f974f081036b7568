/*
 * Carries a walking-directions reply, mapping status, routes, an optional error message and
 * untyped raw data from snake_case JSON keys.
 */
package via.rider.frontend.response.geocode.walking_directions_by_locations

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID
import via.rider.infra.frontend.response.BaseResponse

/**
 * A fresh random UUID string goes to BaseResponse on every construction.
 */
data class WalkingDirectionsByLocationsResponse(
    @JsonProperty(value = "status") val status: String,
    @JsonProperty(value = "walking_routes") val walkingRoutes: List<WalkingRoute>,
    @JsonProperty(value = "error_message") val errorMsg: String?,
    @JsonProperty(value = "raw_data") val rawData: Any?
) : BaseResponse(UUID.randomUUID().toString())
