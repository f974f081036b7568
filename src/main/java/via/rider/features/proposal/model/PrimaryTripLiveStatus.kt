/*
 * Live flag for a trip, which becomes a map entry only when the trip id is known.
 */
package via.rider.features.proposal.model

public data class PrimaryTripLiveStatus(
    val tripId: String?,
    val isLive: Boolean
) {
    fun asPair(): Pair<String, Boolean>? = tripId?.let { it to isLive }
}
