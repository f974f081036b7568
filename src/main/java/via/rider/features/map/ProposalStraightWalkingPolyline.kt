/*
 * Data for a straight walking line in a proposal, keyed by walking direction.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

data class ProposalStraightWalkingPolyline(
    override val id: String,
    override val points: List<ViaLatLng>,
) : MapPath {

    enum class PolylineType {
        WalkToPickup,
        WalkFromDropoff,
    }

    companion object {
        /**
         * One id per type, e.g. "ProposalStraightWalkingPolyline_WalkToPickup".
         */
        fun polylineIdFor(type: PolylineType): String {
            return "ProposalStraightWalkingPolyline_$type"
        }
    }
}
