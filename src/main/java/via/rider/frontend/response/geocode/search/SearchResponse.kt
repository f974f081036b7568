/*
 * Carries a geocode search reply, with each field bound by Jackson to the snake_case JSON key
 * named beside it.
 */
package via.rider.frontend.response.geocode.search

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID
import via.rider.frontend.response.geocode.GeocodeResult
import via.rider.infra.frontend.response.BaseResponse

/**
 * Each construction passes a new random UUID string to BaseResponse.
 */
data class SearchResponse(
    @JsonProperty(value = "status") val status: String,
    @JsonProperty(value = "results") val results: List<GeocodeResult>,
    @JsonProperty(value = "error_message") val errorMsg: String?,
    @JsonProperty(value = "raw_data") val rawData: Any?
) : BaseResponse(UUID.randomUUID().toString())
