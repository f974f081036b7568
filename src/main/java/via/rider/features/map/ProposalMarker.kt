/*
 * A detailed marker for a proposal, holding its position, stacking order, texts, supplier, marker
 * kinds and an optional walking-duration chip. Every field takes part in equality and hashing, so
 * a change to any of them, even the chip, makes the differ report this marker as updated.
 */
package via.rider.features.map

import via.rider.components.map.ProposalMarkerView
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.model.MarkerType

class ProposalMarker(
    override val id: String,
    val zIndex: Float,
    override val latLng: ViaLatLng,
    val address: String?,
    val description: String?,
    val rideSupplier: RideSupplier?,
    val markerType: MarkerType,
    val proposalMarkerType: ProposalMarkerView.ProposalMarkerType,
    val walkingChip: ProposalWalkingDurationChipMarker? = null,
) : MapMarker {

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + zIndex.hashCode()
        result = 31 * result + latLng.hashCode()
        result = 31 * result + (address?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (rideSupplier?.hashCode() ?: 0)
        result = 31 * result + markerType.hashCode()
        result = 31 * result + proposalMarkerType.hashCode()
        result = 31 * result + (walkingChip?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProposalMarker) return false

        if (id != other.id) return false
        // Floats are compared with `compareTo`, so NaN equals NaN but 0.0f and -0.0f count as
        // different; this matches `Float.hashCode`, which keeps equality and hashing consistent.
        if (zIndex.compareTo(other.zIndex) != 0) return false
        if (latLng != other.latLng) return false
        if (address != other.address) return false
        if (description != other.description) return false
        if (rideSupplier != other.rideSupplier) return false
        if (markerType != other.markerType) return false
        if (proposalMarkerType != other.proposalMarkerType) return false
        // Compares the chip with the chip's own `equals`, so a new walking-time text alone marks
        // the whole marker as changed.
        if (walkingChip != other.walkingChip) return false

        return true
    }

    override fun toString(): String {
        return "ProposalMarker(id=$id, zIndex=$zIndex, latLng=$latLng, address=$address, description=$description, rideSupplier=$rideSupplier, markerType=$markerType, proposalMarkerType=$proposalMarkerType, walkingChip=$walkingChip)"
    }


    companion object {
        fun makeId(
            proposalMarkerType: ProposalMarkerView.ProposalMarkerType,
            latLng: ViaLatLng,
        ): String {
            // The id joins the marker type with the position's string form, so the same type at
            // the same spot always yields the same id.
            return "ProposalMarker_${proposalMarkerType}_${latLng}"
        }
    }
}
