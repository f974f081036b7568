/*
 * Describes a map element that is drawn as a line through an ordered list of positions.
 */
package via.rider.features.map

import via.rider.frontend.entity.location.ViaLatLng

interface MapPath : Identifiable {

    val points: List<ViaLatLng>
}
