package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.ManualSelectionWhitelist
import via.rider.infra.frontend.response.BaseResponse

data class ManualSelectionWhitelistsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("whitelists") val whitelists: List<ManualSelectionWhitelist>? = null,
) : BaseResponse(uuid)
