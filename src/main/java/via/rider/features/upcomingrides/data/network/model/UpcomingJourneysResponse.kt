/*
 * Maps a paged JSON reply of upcoming journeys: the overall count, the number of pages and the
 * journey entries held in data.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class UpcomingJourneysResponse
@JsonCreator
constructor(
    @JsonProperty("total") val total: Int,
    @JsonProperty("total_pages") val totalPages: Int,
    @JsonProperty("data") val data: List<UpcomingJourneyData>
)
