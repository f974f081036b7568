/*
 * Models a geocoding reply as a JSON status, a result list, a nullable error message and free-form
 * raw data.
 */
package via.rider.frontend.response.geocode.location_of_place

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID
import via.rider.frontend.response.geocode.GeocodeResult
import via.rider.infra.frontend.response.BaseResponse

/**
 * equals and hashCode cover only these four properties, not the random UUID string handed to
 * BaseResponse on each construction, deserialization included.
 */
data class LocationOfPlaceResponse(
    @JsonProperty("status") val status: String,

    @JsonProperty("results") val results: List<GeocodeResult>,

    @JsonProperty("error_message") val errorMsg: String?,

    @JsonProperty("raw_data") val rawData: Any?


) : BaseResponse(UUID.randomUUID().toString())
