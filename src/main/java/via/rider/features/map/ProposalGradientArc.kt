/*
 * A route segment between two positions, identified by `id`. Equality covers the id and both
 * endpoints in order, so swapping start and end gives a different arc.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

class ProposalGradientArc(
    override val id: String,
    override val start: ViaLatLng,
    override val end: ViaLatLng,
) : RouteSegment {

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }

    /**
     * A changed endpoint with the same id counts as unequal, which is what the differ reports as
     * an update.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProposalGradientArc) return false

        if (id != other.id) return false
        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    override fun toString(): String {
        return "ProposalGradientArc(id=$id, start=$start, end=$end)"

    }

    companion object
}
