package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.frontend.response.BaseResponse

data class GetPassengersTypesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("plus_one_type_passengers") val plusOneTypePassengers: List<PlusOneType> = emptyList(),
    @JsonProperty("plus_one_type_items") val plusOneTypeItems: List<PlusOneType> = emptyList(),
) : BaseResponse(uuid)
