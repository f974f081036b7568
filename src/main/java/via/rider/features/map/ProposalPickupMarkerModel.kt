/*
 * Data for a proposed-pickup marker, whose address and pickup time default to null and expiry flag
 * to false.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

/**
 * Marker for a proposed pickup point.
 */
data class ProposalPickupMarkerModel(
    override val id: String,
    override val latLng: ViaLatLng,
    val icon: Int,
    val proposalType: ProposalPickupType,
    val proposalColor: Int?,
    val address: String? = null,
    val pickupTime: PickupTime? = null,
    val isExpired: Boolean = false,
) : MapMarker {

    enum class ProposalPickupType {
        ORIGIN,
        PT,
    }

    /**
     * Pickup time text plus whether it comes from a live ETA.
     */
    data class PickupTime(
        val text: String,
        val isLiveEta: Boolean,
    )

    companion object {
        /**
         * The id embeds the point's string form, so one point maps to one id.
         */
        fun markerIdFor(latLng: ViaLatLng): String {
            return "ProposalPickupMarker_$latLng"
        }
    }
}
