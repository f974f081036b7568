/*
 * Map marker for a van route stop, identified by id and position; equality and hashing use both
 * fields, so two markers with the same id at different positions are unequal.
 */
package via.rider.features.van_route.model

import via.rider.features.map.MapMarker
import via.rider.frontend.entity.location.ViaLatLng

class VanRouteStopMarker(override val id: String, override val latLng: ViaLatLng) : MapMarker {
    companion object {
        /**
         * Builds the id from the leg index, e.g. leg 2 gives "VanRouteStopMarker_2".
         */
        fun markerIdForLeg(legIndex: Int) = "VanRouteStopMarker_$legIndex"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VanRouteStopMarker) return false

        if (id != other.id) return false
        if (latLng != other.latLng) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + latLng.hashCode()
        return result
    }

    override fun toString(): String {
        return "VanRouteStopMarker(id=$id, latLng=$latLng)"
    }
}
