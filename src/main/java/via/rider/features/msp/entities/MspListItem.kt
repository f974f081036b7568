/*
 * Holds one selectable named location for a manual selection list.
 */
package via.rider.features.msp.entities

import via.rider.frontend.entity.location.ViaLatLng

data class MspListItem(
    val name: String,
    val latLng: ViaLatLng,
)
