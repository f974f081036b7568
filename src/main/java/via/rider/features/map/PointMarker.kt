/*
 * A minimal marker defined only by its id and position. Two markers are equal when both id and
 * position match.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

class PointMarker(
    override val id: String,
    override val latLng: ViaLatLng,
) : MapMarker {

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + latLng.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointMarker) return false

        if (id != other.id) return false
        if (latLng != other.latLng) return false

        return true
    }

    override fun toString(): String {
        return "PointMarker(id=$id, latLng=$latLng)"
    }


    companion object {
        /**
         * Builds an id from the leg index, so leg 2 gives "ProposalMarker_2"; it shares that
         * prefix with the ids from `ProposalMarker.makeId`.
         */
        fun idForLeg(legIndex: Int) = "ProposalMarker_$legIndex"
    }
}
