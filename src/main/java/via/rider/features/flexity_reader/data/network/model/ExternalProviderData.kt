/*
 * Wraps a ride-type string list; the list and each entry may be null.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ExternalProviderData(
    @param:JsonProperty("lyft_modes_ride_types")
    val lyftModesRideTypes: List<String?>?,
)
