/*
 * Wraps a geocoding reply; Jackson fills errorMsg from error_message and binds raw_data as generic
 * maps, lists or scalars.
 */
package via.rider.frontend.response.geocode.location_of_address

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.UUID
import via.rider.frontend.response.geocode.GeocodeResult
import via.rider.infra.frontend.response.BaseResponse

/**
 * The UUID string given to BaseResponse is regenerated on every construction, so two equal
 * responses still carry different values.
 */
data class LocationOfAddressResponse(
    @JsonProperty("status") val status: String,

    @JsonProperty("results") val results: List<GeocodeResult>,

    @JsonProperty("error_message") val errorMsg: String?,

    @JsonProperty("raw_data") val rawData: Any?


) : BaseResponse(UUID.randomUUID().toString())
