package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.frontend.response.BaseResponse

data class GetPassengersTypesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("plus_one_type_passengers") val plusOneTypePassengers: List<PlusOneType> = emptyList(),
    @JsonProperty("plus_one_type_items") val plusOneTypeItems: List<PlusOneType> = emptyList(),
    /** The most passengers one ride may carry; add buttons are disabled at this total. */
    @JsonProperty("maximum_total_passengers_count") val maximumTotalPassengersCount: Int = Int.MAX_VALUE,
    /** The most items (luggage, bikes...) one ride may carry. */
    @JsonProperty("maximum_total_items_count") val maximumTotalItemsCount: Int = Int.MAX_VALUE,
) : BaseResponse(uuid)
