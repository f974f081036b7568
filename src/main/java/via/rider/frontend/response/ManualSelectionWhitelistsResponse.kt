package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.ManualSelectionWhitelist
import via.rider.infra.frontend.response.BaseResponse

data class ManualSelectionWhitelistsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("whitelists") val whitelists: List<ManualSelectionWhitelist>? = null,
    /** False when the manual-selection service of the polygon is switched off for now. */
    @JsonProperty("is_service_active") val isServiceActive: Boolean = true,
    @JsonProperty("service_inactive_error_header") val serviceInactiveErrorHeader: String? = null,
    @JsonProperty("service_inactive_error_body") val serviceInactiveErrorBody: String? = null,
) : BaseResponse(uuid) {
    /** The offered locations; an absent list reads as empty. */
    @get:JsonIgnore
    val locations: List<ManualSelectionWhitelist>
        get() = whitelists.orEmpty()
}
