/*
 * Jackson model of one upcoming journey: two proposal ids, an intermodal flag, the series origin
 * and destination addresses, and its legs, with every field nullable.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class UpcomingJourneyData(
    @JsonProperty("proposal_id") val proposalId: String?,
    @JsonProperty("journey_proposal_id") val journeyProposalId: String?,
    @JsonProperty("is_intermodal") val isIntermodal: Boolean?,
    @JsonProperty("series_origin_address") val seriesOriginAddress: String?,
    @JsonProperty("series_destination_address") val seriesDestinationAddress: String?,
    @JsonProperty("journey_legs") val journeyLegs: List<JourneyLeg>?
)
