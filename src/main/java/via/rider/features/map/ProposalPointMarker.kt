/*
 * A position-only proposal marker, identified by `id`. It matches only another
 * `ProposalPointMarker` with the same id and position.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

class ProposalPointMarker(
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
        if (other !is ProposalPointMarker) return false

        if (id != other.id) return false
        if (latLng != other.latLng) return false

        return true
    }


    override fun toString(): String {
        return "ProposalPointMarker(id=$id, latLng=$latLng)"
    }

    companion object {
        /**
         * Returns a fixed id, so an origin marker keeps its identity between snapshots, and a move
         * shows up as an update instead of a remove plus add.
         */
        fun originId() = "ProposalPointMarker_origin"

    }
}
