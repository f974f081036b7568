/*
 * Holds timetable items for public transport, tagged with the API that produced them.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both the source name and the item list default to null.
 */
data class PublicTransportTimetableResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("source_api") val sourceApi: String? = null,
    @JsonProperty("items") val items: List<PublicTransportTimetableItem>? = null,
) : BaseResponse(uuid)
