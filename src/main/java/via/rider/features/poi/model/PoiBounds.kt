package via.rider.features.poi.model

import com.google.android.gms.maps.model.LatLngBounds

/** The bounding box of a place search: "south,west,north,east" in degrees. */
@JvmInline
value class PoiBounds(val value: String) {
    companion object {
        fun fromLatLngBounds(bounds: LatLngBounds): PoiBounds =
            PoiBounds("${bounds.southwest.latitude},${bounds.southwest.longitude},${bounds.northeast.latitude},${bounds.northeast.longitude}")
    }
}
