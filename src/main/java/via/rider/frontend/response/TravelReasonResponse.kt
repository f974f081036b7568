package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.infra.frontend.response.BaseResponse

/** The travel reasons a rider picks from before booking. */
data class TravelReasonResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("travel_reasons") val travelReasonDetailsList: List<TravelReasonDetails>? = null,
) : BaseResponse(uuid)
