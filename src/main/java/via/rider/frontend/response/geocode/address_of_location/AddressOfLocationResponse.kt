/*
 * Carries a geocoding reply that Jackson maps from the JSON keys status, results, error_message
 * and raw_data, with raw_data left untyped.
 */
package via.rider.frontend.response.geocode.address_of_location

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID
import via.rider.frontend.response.geocode.GeocodeResult
import via.rider.infra.frontend.response.BaseResponse

/**
 * Each instance passes BaseResponse a new random UUID string, which data-class equality ignores.
 */
data class AddressOfLocationResponse(
    @JsonProperty("status") val status: String,

    @JsonProperty("results") val results: List<GeocodeResult>,

    @JsonProperty("error_message") val errorMsg: String?,

    @JsonProperty("raw_data") val rawData: Any?


) : BaseResponse(UUID.randomUUID().toString())
