package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.infra.frontend.response.BaseResponse

data class TravelReasonResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    /** The reasons offered for the booking; null or empty when the city asks for none. */
    @JsonProperty("travel_reasons") val travelReasonDetailsList: List<TravelReasonDetails>? = null,
) : BaseResponse(uuid)
