package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Class of recurring ride legs details
 */
data class LegsDetails(
    @JsonProperty(enableViewTripTag) private val enableViewTrip: Boolean? = null,
    @JsonProperty(proposalIdTag) val proposalId: String? = null,
    @JsonProperty(totalRideCostTag) val totalRideCost: String? = null,
    @JsonProperty(legsTag) val legsPreview: List<LegPreview>? = null
) : Serializable {
    /**
     * Checks if view trip is allowed
     *
     * @return whether view trip should be enabled, or null if not set.
     */
    fun shouldEnableViewTrip(): Boolean? = enableViewTrip

    /**
     * Values are the JSON keys; enable_view_trip binds to a private field exposed only through
     * shouldEnableViewTrip.
     */
    companion object {
        private const val enableViewTripTag = "enable_view_trip"
        private const val proposalIdTag = "proposal_id"
        private const val totalRideCostTag = "total_ride_cost"
        /**
         * The list is read from legs_preview, not legs.
         */
        private const val legsTag = "legs_preview"
    }
}
