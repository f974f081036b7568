/*
 * Holds one nullable provider string read from the gtfs_provider JSON key.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class FixedRoutesData(
    @param:JsonProperty("gtfs_provider")
    val gtfsProvider: String?,
)
