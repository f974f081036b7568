/*
 * Wraps the city info sent by the server, with the request uuid handed on to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.CityInfo
import via.rider.infra.frontend.response.BaseResponse

data class GetCityResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("city_info") val cityInfo: CityInfo? = null,
) : BaseResponse(uuid)
