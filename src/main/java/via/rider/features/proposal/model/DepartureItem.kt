/*
 * Describes one departure option and how its time is shown. getDisplayTime turns the TimeValue
 * into text, resolving the Now label through the application instance. Equality, hashing and
 * toString cover all five fields, as a data class would.
 */
package via.rider.features.proposal.model

import hinwech.neumunster.R
import via.rider.ViaRiderApplication

public class DepartureItem(
    public val departureStartTs: Long,
    public val isLive: Boolean,
    public val timeValue: TimeValue,
    public val proposalPickupMarkerTimeText: String,
    public val tripId: String?
) {
    /**
     * Relative minutes yield only the bare number, so RelativeMinutes(5) gives "5". Absolute times
     * are returned as their stored formatted text.
     */
    public fun getDisplayTime(): String = when (timeValue) {
        TimeValue.Now -> ViaRiderApplication.getInstance().getString(R.string.now)
        is TimeValue.RelativeMinutes -> timeValue.minutes.toString()
        is TimeValue.AbsoluteTime -> timeValue.formattedTime
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DepartureItem) return false

        if (departureStartTs != other.departureStartTs) return false
        if (isLive != other.isLive) return false
        if (timeValue != other.timeValue) return false
        if (proposalPickupMarkerTimeText != other.proposalPickupMarkerTimeText) return false
        if (tripId != other.tripId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = departureStartTs.hashCode()
        result = 31 * result + isLive.hashCode()
        result = 31 * result + timeValue.hashCode()
        result = 31 * result + proposalPickupMarkerTimeText.hashCode()
        // A null tripId hashes as 0, which agrees with equals, where two null ids compare equal.
        result = 31 * result + (tripId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "DepartureItem(departureStartTs=$departureStartTs, isLive=$isLive, timeValue=$timeValue, " +
            "proposalPickupMarkerTimeText=$proposalPickupMarkerTimeText, tripId=$tripId)"
}
