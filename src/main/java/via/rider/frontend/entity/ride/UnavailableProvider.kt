/*
 * Maps a JSON object onto nullable fields through Jackson, with snake_case keys such as
 * ride_supplier and proposal_type.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property is nullable, so a key missing from the JSON leaves that field null.
 */
data class UnavailableProvider(
    @JsonProperty("header") val header: String?,
    @JsonProperty("ride_supplier") val rideSupplier: RideSupplier?,
    @JsonProperty("body") val body: String?,
    @JsonProperty("action") val action: UnavailableProvidersAction?,
    @JsonProperty("reason") val reason: String?,
    @JsonProperty("proposal_type") val proposalType: String?
)
