/*
 * Describes a map element that is drawn at a single geographic position.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

interface MapMarker : Identifiable {
    val latLng: ViaLatLng
}
