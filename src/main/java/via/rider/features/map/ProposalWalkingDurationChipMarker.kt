/*
 * A marker that shows a walking-time text for one leg of a proposal. Its companion supplies an id
 * string and a helper that places a point partway along the geodesic between two positions.
 * Equality covers the id, position, text and leg index.
 */
package via.rider.features.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import via.rider.frontend.entity.location.ViaLatLng

class ProposalWalkingDurationChipMarker(
    override val id: String,
    override val latLng: ViaLatLng,
    val minutesToWalkText: String,
    val legIndex: Int,
) : MapMarker {

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + latLng.hashCode()
        result = 31 * result + minutesToWalkText.hashCode()
        // `legIndex` is already an Int, so it is mixed in directly without calling `hashCode`.
        result = 31 * result + legIndex
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProposalWalkingDurationChipMarker) return false

        if (id != other.id) return false
        if (latLng != other.latLng) return false
        if (minutesToWalkText != other.minutesToWalkText) return false
        if (legIndex != other.legIndex) return false

        return true
    }

    override fun toString(): String {
        return "ProposalWalkingDurationChipMarker(id=$id, latLng=$latLng, minutesToWalkText=$minutesToWalkText, legIndex=$legIndex)"
    }

    companion object {
        /**
         * The suffix comes from the companion object's own `hashCode`, so it does not depend on
         * any chip's position, text or leg.
         */
        fun chipId() = "ProposalWalkingDurationChipMarker_${this.hashCode()}"

        // Point 30% of the way along the geodesic from start to end.
        fun interpolateAlongGeodesic(
            geodesicLineStart: ViaLatLng,
            geodesicLineEnd: ViaLatLng,
        ): LatLng {
            // Converts both ends to Google `LatLng` and returns a Google `LatLng`, not a
            // `ViaLatLng`; the fraction is measured from the start.
            return SphericalUtil.interpolate(
                geodesicLineStart.googleStyleLatLng,
                geodesicLineEnd.googleStyleLatLng,
                0.3,
            )
        }

    }

}
